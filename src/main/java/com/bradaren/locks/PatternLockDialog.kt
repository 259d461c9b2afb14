/*
 * Full-screen dialog around MaterialLockView that has two modes, chosen by whether password is
 * null. With a pattern given it unlocks, closing only when the drawn pattern's string form equals
 * that pattern; a mismatch does nothing. With null it records, saving the first pattern drawn as
 * the "password" preference and then closing. Forgot-password, long-press and back behave as in
 * the other lock dialogs: a right security answer clears the stored password, and the host
 * MainActivity is finished.
 */
package com.bradaren.locks

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.bradaren.R
import com.bradaren.activities.MainActivity
import com.bradaren.activities.SetLockActivity
import com.bradaren.utils.DialogAlert

class PatternLockDialog(context: Context, password: String?) :
    Dialog(context, R.style.full_screen_dialog) {
    private var pattern: String? = null
    /**
     * A val with no initializer; it gets its value in the init block below, which runs after the
     * property declarations above it.
     */
    private val context: Context
    private lateinit var prefs: SharedPreferences
    private var wrongAttempts = 0
    private fun showSecurityQuestion(view: View) {
        // The answer prompt appears only when a "Question" preference exists; otherwise a toast
        // asks the user to set one.
        if (prefs.getString("Question", null) != null) {
            val mDialog = DialogAlert.getDialog(context, prefs.getString("Question", null))
            val view = EditText(context)
            view.hint = "Enter Answer"
            mDialog.setPositiveButton(
                "Done"
            ) { dialogInterface, i -> verifyAnswer(view, dialogInterface, i) }
            mDialog.setView(view)
            mDialog.show()
        } else {
            Toast.makeText(
                context,
                "Set Security Question First from Setting Screen",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The count wraps back to 0 on the fifth long press, and returning true consumes the press so
     * no click follows.
     */
    private fun countLongPress(view: View): Boolean {
        wrongAttempts = wrongAttempts + 1
        if (wrongAttempts == 5) {
            wrongAttempts = 0
        }
        return true
    }

    private fun verifyAnswer(
        view: EditText,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        // A missing "Answer" makes getString return null, which no typed text equals.
        if (view.text.toString() != null && view.text.toString() ==
            prefs.getString("Answer", null)
        ) {
            dismiss()
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            // Null removes the "password" key, so the next pattern is set up in SetLockActivity.
            editor.putString("password", null)
            editor.commit()
            // The cast below requires the dialog's context to be a MainActivity.
            context.startActivity(Intent(context, SetLockActivity::class.java))
            (context as MainActivity).finish()
            Toast.makeText(context, "Set New Password", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, "Wrong Answer", Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        dismiss()
        (context as MainActivity).finish()
    }

    init {
        setCanceledOnTouchOutside(false)
        this.pattern = password
        this.context = context

        prefs = PreferenceManager.getDefaultSharedPreferences(context)


        setContentView(R.layout.dialog_pattern_lock)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The listener receives the drawn cells as a list plus a string form; only the string form
        // is compared or stored.
        val patternView = findViewById<com.bradaren.locks.MaterialLockView>(R.id.pattern)
        patternView.setOnPatternListener(object :
            com.bradaren.locks.MaterialLockView.OnPatternListener() {
            override fun onPatternDetected(
                pattern: List<com.bradaren.locks.MaterialLockView.Cell>,
                simplePattern: String
            ) {
                super.onPatternDetected(pattern, simplePattern)
                // This is the constructor argument captured by the listener; null selects record
                // mode, and any other value selects unlock mode.
                if (password != null) {
                    // A wrong pattern leaves the dialog open and shows no message.
                    if (simplePattern == password) {
                        dismiss()
                    }
                } else {
                    // Record mode: the drawn pattern becomes the stored "password" and replaces
                    // any earlier value.
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        context
                    )
                    val editor = prefs.edit()
                    editor.putString("password", simplePattern)
                    // commit writes synchronously, so the new pattern is saved before the dialog
                    // closes.
                    editor.commit()
                    dismiss()
                    Toast.makeText(context, "Pattern changed", Toast.LENGTH_LONG).show()
                }
            }
        })
        val mText = findViewById<TextView>(R.id.text_view)
        // The prompt uses the same null test as the listener, so its text always matches the
        // active mode.
        if (password != null) {
            mText.text = "Draw Pattern To Unlock"
        } else {
            mText.text = "Make Your new Pattern"
        }
        val txtForgotPassword = findViewById<TextView>(R.id.txt_forgot_password1)
        txtForgotPassword.setOnClickListener(
            View.OnClickListener { v ->
                showSecurityQuestion(
                    v
                )
            })
        txtForgotPassword.setOnLongClickListener(View.OnLongClickListener { v -> countLongPress(v) })
    }
}
