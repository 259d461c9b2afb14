/*
 * onCreate builds a PreferenceManager through its non-public (Activity, int) constructor.
 * addPreferencesFromResource then inflates XML into the current screen and installs the result
 * through reflected methods. onViewCreated binds that screen to the ListView that onCreateView
 * made. addPreferencesFromResource therefore has to run after this class's onCreate, since
 * preferenceManager is set only there. Its items appear only if it runs before onViewCreated.
 */
package com.bradaren.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment

/**
 * An androidx Fragment that shows framework android.preference items in a ListView with the id
 * android.R.id.list. The framework's own PreferenceFragment needs an android.app.Fragment host,
 * so the PreferenceManager it drives is reached here through its hidden members.
 */
open class PreferenceFragment : Fragment() {
    private lateinit var preferenceManager: PreferenceManager

    /**
     * Finds a declared method on PreferenceManager by name and exact parameter types and invokes
     * it on this fragment's manager. A name or signature the platform does not have throws
     * NoSuchMethodException.
     */
    private fun callManager(name: String, types: Array<Class<*>>, vararg args: Any?): Any? {
        val method = PreferenceManager::class.java.getDeclaredMethod(name, *types)
        method.isAccessible = true
        return method.invoke(preferenceManager, *args)
    }

    private val preferenceScreen: PreferenceScreen?
        get() = callManager("getPreferenceScreen", arrayOf()) as PreferenceScreen?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val constructor = PreferenceManager::class.java.getDeclaredConstructor(Activity::class.java, Int::class.javaPrimitiveType)
        constructor.isAccessible = true
        preferenceManager = constructor.newInstance(requireActivity(), 100)
    }

    fun addPreferencesFromResource(resId: Int) {
        // The current screen, null on the first call, is passed in as the root to inflate into;
        // the result is then installed as the manager's screen.
        val screen = callManager("inflateFromResource", arrayOf(Context::class.java, Int::class.javaPrimitiveType!!, PreferenceScreen::class.java),
            requireActivity(), resId, preferenceScreen)
        callManager("setPreferences", arrayOf(PreferenceScreen::class.java), screen)
    }

    fun findPreference(key: CharSequence): Preference? {
        return preferenceManager.findPreference(key)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = ListView(requireContext())
        // This id is how onViewCreated finds the list again to bind the screen to it.
        list.id = android.R.id.list
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no screen was ever set, nothing is bound and the list stays empty.
        preferenceScreen?.bind(view.findViewById(android.R.id.list))
    }
}
