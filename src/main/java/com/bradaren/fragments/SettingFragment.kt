/*
 * Builds a settings screen from the activity_setting preference XML and gives each preference key
 * an action when it is tapped. onCreate must load the XML first so that the findPreference lookups
 * succeed. Each click listener then opens another activity, opens an external store page, shows a
 * dialog, or starts a backup or restore task. The color picker and the security question dialog
 * write their results to the default shared preferences, which is also what sharedPreferences
 * points at. When a theme color is chosen, it is saved and the activity is recreated.
 */
package com.bradaren.fragments

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bradaren.R
import com.bradaren.activities.ChangePasswordActvity
import com.bradaren.activities.DuplicateImageActivity
import com.bradaren.activities.PrivacyPolicy
import com.bradaren.asynks.BackRestoreAsynk
import com.bradaren.utils.AppUtils
import com.thebluealliance.spectrum.SpectrumDialog

class SettingFragment : PreferenceFragment() {
    /**
     * These are shown in a spinner, and the chosen text itself, not its index, is saved under
     * "Question".
     */
    private val securityQuestions = arrayOf(
        "What is your nick name ?",
        "What is your school name ?",
        "What is your favourite color ?",
        "What is your best friend name ?",
        "what is your birth place name ?",
        "Which is your favourite place ?"
    )
    /**
     * Overwritten on each backup or restore click, so it holds only the most recently started
     * task.
     */
    private  var backRestoreTask: BackRestoreAsynk? = null
    /**
     * Assigned in onCreate; the security dialog dereferences it with !!, so that dialog must not
     * open before onCreate has run.
     */
    var sharedPreferences: SharedPreferences? = null

    /**
     * Shows a palette from R.array.demo_colors that closes as soon as a color is tapped and passes
     * the result to saveThemeColor.
     */
    private fun showColorPicker() {
        val dialog = SpectrumDialog.Builder(context)
            .setColors(R.array.demo_colors)
            .setDismissOnColorSelected(true)
            .setOutlineWidth(2)
            .setOnColorSelectedListener(
                SpectrumDialog.OnColorSelectedListener { positiveResult: Boolean, color: Int ->
                    saveThemeColor(
                        positiveResult,
                        color
                    )
                }
            ).build()
        // fragmentManager!! throws if the fragment is not attached.
        dialog.show(fragmentManager!!, "dialog_demo_1")
    }

    private fun showSecurityQuestionDialog() {

        // Inflated with a null parent because the AlertDialog supplies its own container; the !!
        // throws if the fragment has no activity.
        val dialogLayout = activity?.layoutInflater?.inflate(R.layout.dialog_security, null)!!
        val spinner = dialogLayout.findViewById<Spinner>(R.id.spinner)
        val tv_answer = dialogLayout.findViewById<EditText>(R.id.edt_answer)

        // The closed spinner uses the simple list item layout, while the open list uses the
        // dropdown layout set below.
        val adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, securityQuestions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        AlertDialog.Builder(activity!!)
            .setView(dialogLayout)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // An empty answer closes the dialog with nothing saved and no toast.
                    if (tv_answer.text.toString().length > 0) {
                        with(sharedPreferences!!.edit()) {
                            putString("Answer", tv_answer.text.toString())
                            putString("Question", spinner.selectedItem.toString())
                            // commit writes synchronously, so both values are stored before the
                            // toast appears.
                            commit()
                        }
                        Toast.makeText(activity, "Security Question is Set", Toast.LENGTH_LONG).show()

                    }
                }
            })
            .show()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findPreference call below; each lookup uses !!, so a key
        // missing from the XML throws here.
        addPreferencesFromResource(R.xml.activity_setting)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

        var preference = findPreference("password")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                startActivity(Intent(activity, ChangePasswordActvity::class.java))
                // Returning true marks the click as handled; every listener in this method does
                // the same.
                true
            }
        preference = findPreference("theme")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                showColorPicker()

                true
            }




          preference =findPreference("security_question")!!
          preference.onPreferenceClickListener =
              Preference.OnPreferenceClickListener { preference ->
                 showSecurityQuestionDialog()
                 true
              }



        preference = findPreference("key_backup")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                backRestoreTask =
                    BackRestoreAsynk(0, activity!!)
                backRestoreTask!!.execute()
                true
            }



        preference= findPreference("key_restore")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                backRestoreTask =
                    BackRestoreAsynk(1, activity!!)
                backRestoreTask!!.execute()
                true
            }
        preference = findPreference("rate_app")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                try {
                    // Tries the market scheme first; if no app handles it, the catch opens the
                    // same package page through the web URL instead.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity?.packageName)
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity?.packageName)
                        )
                    )
                }
                true
            }
        preference = findPreference("more_apps")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                try {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))
                    )
                } catch (e: ActivityNotFoundException) {
                    // If nothing can open the link, the error is only logged, and the click is
                    // still reported as handled.
                    e.printStackTrace()
                }
                true
            }

        preference =findPreference("privacy_policy")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                startActivity(
                    Intent(
                        activity,
                        PrivacyPolicy::class.java
                    )
                )
                true
            }



        preference = findPreference("key_duplicate")!!
        preference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                startActivity(
                    Intent(
                        activity,
                        DuplicateImageActivity::class.java
                    )
                )
                true
            }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Lets the parent build the view, then hides the vertical scrollbar of the list with the
        // platform id android.R.id.list; !! throws if the parent returns no view.
        val mView = super.onCreateView(inflater, container, savedInstanceState)!!
        val list = mView.findViewById<ListView>(android.R.id.list)
        list.isVerticalScrollBarEnabled = false
        return mView
    }




    /**
     * A cancelled dialog only shows a toast. For a chosen color such as 0xFF3F51B5, "theme" gets
     * the Integer.toHexString output "ff3f51b5" uppercased to "FF3F51B5", while "color" keeps the
     * raw int.
     */
    private fun saveThemeColor(positiveResult: Boolean, color: Int) {
        if (positiveResult) {
            val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            editor.putString("theme", Integer.toHexString(color).uppercase())
            editor.putInt("color", color)
            // apply writes to disk in the background but updates the in-memory values at once, so
            // the recreated activity reads the new color.
            editor.apply()
            try {
                // Recreating rebuilds the activity and this fragment; if no activity is attached,
                // the ?. call does nothing.
                activity?.recreate()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            // Set after the recreate request whether or not an activity was present.
            AppUtils.theme_flag = true
        } else {
            Toast.makeText(context, "Dialog cancelled", Toast.LENGTH_SHORT).show()
        }
    }


}
