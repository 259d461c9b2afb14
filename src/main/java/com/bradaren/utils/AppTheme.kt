/*
 * getTheme reads the stored "color" int, finds its position in R.array.demo_colors and returns the
 * theme at the same position in themes; setTheme applies that theme to an activity.
 */
package com.bradaren.utils

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import com.bradaren.R

/** The NoActionBar theme of the colour chosen in Settings; the themes follow R.array.demo_colors. */
object AppTheme {
    private val themes = intArrayOf(R.style.AppTheme_NoActionBar, R.style.AppTheme_Red, R.style.AppTheme_Green,
        R.style.AppTheme_Orange, R.style.AppTheme_Purple)

    @JvmStatic
    fun setTheme(activity: Activity) {
        activity.setTheme(getTheme(activity))
    }

    @JvmStatic
    fun getTheme(context: Context): Int {
        val color = PreferenceManager.getDefaultSharedPreferences(context).getInt("color", 0)
        val index = context.resources.getIntArray(R.array.demo_colors).indexOf(color)
        // A colour not found in the array, including the default 0 when nothing is stored, gives
        // -1, which becomes 0 and selects the first theme.
        return themes[maxOf(index, 0)]
    }
}
