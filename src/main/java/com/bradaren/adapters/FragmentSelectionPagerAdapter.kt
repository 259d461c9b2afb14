/*
 * Pager adapter mapping page 0 to PhotoFragment, 1 to VideoFragment and 2 to DocumentView, with
 * page count and titles taken from list. Only the visible fragment is resumed.
 */
package com.bradaren.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bradaren.fragments.DocumentView
import com.bradaren.fragments.PhotoFragment
import com.bradaren.fragments.VideoFragment

class FragmentSelectionPagerAdapter(manager: FragmentManager?, private val list: ArrayList<String>) :
    FragmentPagerAdapter(manager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        var f: Fragment? = null
        when (position) {
            0 -> f = PhotoFragment()
            1 -> f = VideoFragment()
            2 -> f = DocumentView()
        }
        // list may hold at most three titles. For any position above 2, f stays null and !!
        // throws.
        return f!!
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position]
    }
}
