/*
 * Lets the user replace the app's lock secret with a pattern, a numeric PIN or a text password,
 * each opened from its own button. The password and PIN dialogs ask for the value twice and
 * validate it when Ok is tapped, while the pattern dialog saves as soon as a pattern is drawn.
 * Every successful path writes the secret under "password" and its kind under "lock_type" in the
 * default shared preferences, then finishes the activity. A failed check only shows a toast and
 * leaves the stored secret unchanged, so the user taps a button again to retry.
 */
package com.bradaren.activities

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bradaren.R
import com.bradaren.locks.MaterialLockView

/**
 * Screen with the three lock-type buttons; the save paths reach the preferences through the
 * activity instance passed to each dialog.
 */
class ChangePasswordActvity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any click listener is set, so every dialog sees it already
     * initialized.
     */
    private var preferences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvity_set_lock)
        supportActionBar!!.hide()
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val btn_pattern: View = findViewById(R.id.btn_pattrn_lock)
        val btn_pin: View = findViewById(R.id.btn_pin_lock)
        val btn_password: View = findViewById(R.id.btn_password_lock)
        btn_pattern.setOnClickListener { view ->
            showPatternLockDialog(this@ChangePasswordActvity, view)
        }
        btn_pin.setOnClickListener { view -> showPinLockDialog(this@ChangePasswordActvity, view) }
        btn_password.setOnClickListener { view ->
            showPasswordLockDialog(
                this@ChangePasswordActvity,
                view
            )
        }
    }

    /**
     * Builds a dialog with two masked text fields; nothing is validated until Ok runs
     * savePasswordFromDialog, and Cancel runs a no-op handler.
     */
    private fun showPasswordLockDialog(activity: ChangePasswordActvity, view: View) {
        val alert = AlertDialog.Builder(activity)
        alert.setTitle("Password Lock")
        alert.setMessage("Enter New Password.")

        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        // Add EditText fields for password and confirm password
        val passwordEditText = EditText(activity)
        // The text class with the password variation masks typed characters; the confirm field
        // uses the same flags.
        passwordEditText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordEditText.hint = "Enter New Password"
        layout.addView(passwordEditText)
        val confirmPasswordEditText = EditText(activity)
        confirmPasswordEditText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        confirmPasswordEditText.hint = "Confirm Password"
        layout.addView(confirmPasswordEditText)
        // Both fields sit in one vertical LinearLayout because the dialog takes a single custom
        // view.
        alert.setView(layout)


// Set up the positive button click listener
        alert.setPositiveButton(
            "Ok"
        ) { di: DialogInterface?, i: Int ->
            savePasswordFromDialog(
                passwordEditText,
                confirmPasswordEditText,
                activity,
                di,
                i
            )
        }
// Set up the negative button click listener (optional)
        alert.setNegativeButton(
            "Cancel"
        ) { di: DialogInterface?, i: Int -> onPasswordDialogCancel(di, i) }

        // Show the dialog
        alert.setCancelable(false)
        // It is not cancelable, so back presses and outside taps do not close it; only Ok or
        // Cancel do.
        alert.show()
    }

    /**
     * No-op; the dialog closes after the negative button and nothing is written.
     */
    private fun onPasswordDialogCancel(di: DialogInterface?, i: Int) {
    }

    /**
     * Checks in order: both fields non-empty, then equal. For example "abc" and "abd" give the
     * mismatch toast, while "abc" twice stores "abc" with lock_type "Password". The dialog and
     * which arguments are not read.
     */
    private fun savePasswordFromDialog(
        passwordEditText: EditText, confirmPasswordEditText: EditText,
        activity: ChangePasswordActvity, dialog: DialogInterface?, which: Int
    ) {
        // Handle the entered password and confirm password here
        val password = passwordEditText.text.toString()
        val confirmPassword = confirmPasswordEditText.text.toString()

        // Perform validation and password matching
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
            // The comparison is exact, so "Abc" versus "abc", or "abc" versus "abc " with a
            // trailing space, count as a mismatch.
            if (password != confirmPassword) {
                Toast.makeText(
                    activity,
                    "Confirm Password does not match.Try Again",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val editor = activity.preferences!!.edit()
                // This reads the confirm field again, which equals password at this point, so the
                // stored value is the same either way.
                editor.putString("password", confirmPasswordEditText.text.toString())
                editor.putString("lock_type", "Password")
                // commit() writes synchronously, so the new secret is persisted before the
                // activity finishes.
                editor.commit()
                Toast.makeText(activity, "Password Changed", Toast.LENGTH_LONG).show()
                // The screen closes only on success; after a failed check it stays open for
                // another attempt.
                activity.finish()
            }
        } else {
            Toast.makeText(
                activity,
                "Empty Password is Not Acceptable, Try Again",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /**
     * Shows the shared pattern-lock layout in a plain dialog with its forgot-password link hidden;
     * any drawn pattern is saved at once, with no confirmation step.
     */
    private fun showPatternLockDialog(activity: ChangePasswordActvity, view: View) {
        // Inflate the pattern lock layout
        val inflater = activity.layoutInflater
        // Inflated with a null parent since the dialog hosts it; this local shadows the view
        // parameter.
        val view = inflater.inflate(R.layout.dialog_pattern_lock, null)


        // Hide the "Forgot Password" link
        view.findViewById<View>(R.id.txt_forgot_password1).setVisibility(View.GONE)

        // Find the pattern lock view and set the pattern detection listener
        val patternView = view.findViewById<MaterialLockView>(R.id.pattern)
        patternView.setOnPatternListener(object : MaterialLockView.OnPatternListener() {
            // The simplePattern string is what gets stored as the secret; the Cell list is only
            // handed to the superclass.
            override fun onPatternDetected(pattern: List<MaterialLockView.Cell>, simplePattern: String) {
                super.onPatternDetected(pattern, simplePattern)

                // Save the pattern to preferences and set the lock type
                val preferences: SharedPreferences? = activity.preferences
                // Each write is guarded on its own, so with null preferences nothing is saved, yet
                // the toast still appears and the activity still finishes.
                var editor: SharedPreferences.Editor? = null
                if (preferences != null) {
                    editor = preferences.edit()
                }
                if (editor != null) {
                    editor.putString("password", simplePattern)
                }
                if (editor != null) {
                    editor.putString("lock_type", "Pattern")
                }
                if (editor != null) {
                    editor.commit()
                }

                // Notify and finish the activity
                Toast.makeText(activity, "Pattern Changed", Toast.LENGTH_LONG).show()
                activity.finish()
                activity.finish()
            }
        })

        // Set the view to the dialog builder and show the dialog
        AlertDialog.Builder(activity)
            .setView(view)
            .show()
    }
    /**
     * Same layout as the password dialog but with numeric masked fields; savePinFromDialog still
     * checks for digits before saving.
     */
    private fun showPinLockDialog(activity: ChangePasswordActvity, view: View) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setTitle("Pin Lock")
        alertDialogBuilder.setMessage("Enter New PinCode.")

        // Create a LinearLayout to hold the views
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL

        // Create EditText for New Pin
        val editTextNewPin = EditText(activity)
        editTextNewPin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        editTextNewPin.hint = "Enter New Pin"
        layout.addView(editTextNewPin)

        // Create EditText for Confirm Pin
        val editTextConfirmPin = EditText(activity)
        editTextConfirmPin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        editTextConfirmPin.hint = "Confirm Pin"
        layout.addView(editTextConfirmPin)

        // Set the layout in the AlertDialog
        alertDialogBuilder.setView(layout)

        // Add the Ok button
        alertDialogBuilder.setPositiveButton("Ok") { d, which ->
            // Handle the Ok button click
            savePinFromDialog(editTextNewPin,editTextConfirmPin,activity  , d, which)
        }

        // Add the Cancel button
        alertDialogBuilder.setNegativeButton("Cancel") { d, which ->
            // Handle the Cancel button click
            onPinDialogCancel(d, which)
        }

        // Set the dialog's properties
        alertDialogBuilder.setCancelable(false)

        // Show the AlertDialog
        alertDialogBuilder.show()
    }
    /**
     * Checks in order: both fields non-empty, both digits only, then equal. For example "1234" and
     * "1243" give the mismatch toast, while "1234" twice stores "1234" with lock_type "Pin". No
     * length limit applies, so a single digit is accepted.
     */
    private fun savePinFromDialog(editTextNewPin: EditText, editTextConfirmPin: EditText,
                                activity: ChangePasswordActvity, dialog: DialogInterface?, which: Int
    ) {
        // Handle the entered pin and confirm pin here
        val password = editTextNewPin.text.toString()
        val confirmPassword = editTextConfirmPin.text.toString()

        // Perform validation and pin matching
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
            // Without braces, this if takes the whole inner if/else as its body, and the second
            // else that follows belongs to it, giving the digits-only toast.
            if(TextUtils.isDigitsOnly(password) && TextUtils.isDigitsOnly(confirmPassword))
            if (password != confirmPassword) {
                Toast.makeText(
                    activity,
                    "Confirm Password does not match.Try Again",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // The non-null assertion relies on preferences being set in onCreate before the
                // buttons get their listeners.
                val editor = activity.preferences!!.edit()
                editor.putString("password", editTextConfirmPin.text.toString())
                editor.putString("lock_type", "Pin")
                editor.commit()

                Toast.makeText(activity, "Pin Changed", Toast.LENGTH_LONG).show()
                activity.finish()
            }
            else{
                Toast.makeText(
                    activity,
                    "Please Enter Only Digits.Try Again",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // Reached when either PIN field is blank, before the digit check runs.
            Toast.makeText(
                activity,
                "Empty Pin is Not Acceptable, Try Again",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    private fun onPinDialogCancel(d: DialogInterface?, w: Int) {
    }
}
