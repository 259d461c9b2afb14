/*
 * Lets the user choose a first lock type, or sends them straight to MainActivity when a "password"
 * preference already exists. Before the lock buttons appear, onCreate makes sure storage access is
 * held. On API 30 and above it opens the all-files settings screen, with the answer handled in
 * onActivityResult under code 99. Below that it shows the runtime permission prompt, with the
 * answer handled in onRequestPermissionsResult under code 2. Each path calls initLockOptions when
 * access is granted and finishes when it is refused. The pin and password dialogs write "password"
 * and "lock_type" into the default preferences, then open SequiturQuestionActivity when no
 * "Question" entry exists yet, or MainActivity otherwise.
 */
package com.bradaren.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bradaren.R
import com.bradaren.utils.Admob

class SetLockActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate. The dialogs that read it can only open from buttons wired in
     * initLockOptions, which runs later, so the lateinit is always set by then.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Builds a two-field dialog whose Ok handler validates in a fixed order: both fields
     * non-empty, then both digits only, then equal. Each failure shows its own toast, and the
     * dialog still closes because AlertDialog button taps dismiss it.
     */
    private fun showPinDialog(activity: SetLockActivity, view: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Pin Lock")
        builder.setMessage("Enter New PinCode.")
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val pin = EditText(activity)
        pin.inputType = 18
        pin.hint = "Enter New Pin"
        layout.addView(pin)
        val confirmPin = EditText(activity)
        confirmPin.inputType = 18
        confirmPin.hint = "Confirm Pin"
        layout.addView(confirmPin)
        builder.setView(layout)
        builder.setPositiveButton(
                "Ok"
        ) { dialog, which ->
            val newPin = pin.text.toString()
            val confirmPinCode = confirmPin.text.toString()
            if (!TextUtils.isEmpty(newPin) && !TextUtils.isEmpty(confirmPinCode)) {
                // Example: "12a4" and "12a4" pass the empty check but fail here, so the user sees
                // the digits-only toast and nothing is saved.
                if (TextUtils.isDigitsOnly(newPin) && TextUtils.isDigitsOnly(confirmPinCode)) {
                    if (newPin != confirmPinCode) {
                        Toast.makeText(activity, "Confirm Password does not match.Try Again", Toast.LENGTH_LONG).show()
                    } else {
                        val editor = preferences.edit()
                        // The confirm field is stored, which equals newPin at this point because
                        // the mismatch case was handled above.
                        editor.putString("password", confirmPin.text.toString())
                        editor.putString("lock_type", "Pin")
                        // commit writes synchronously, so both keys are saved before the next
                        // screen is started.
                        editor.commit()
                        Toast.makeText(activity, "Pin Created", Toast.LENGTH_LONG).show()
                        // A missing "Question" entry sends the user to SequiturQuestionActivity
                        // before MainActivity.
                        if (preferences.getString("Question", null) == null) {
                            startActivity(Intent(activity, SequiturQuestionActivity::class.java))
                        } else {
                            startActivity(Intent(activity, MainActivity::class.java))
                        }
                        // Finishing removes this setup screen from the back stack, so Back from
                        // the next screen does not return here.
                        finish()
                    }
                } else {
                    Toast.makeText(activity, "Please Enter Only Digits.Try Again", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(activity, "Empty Pin is Not Acceptable, Try Again", Toast.LENGTH_LONG).show()
            }
        }
        builder.setNegativeButton(
                "Cancel"
        ) { dialog, which -> ignoreDialogCancel(dialog, which) }
        // With cancelable off, Back and outside taps do not close the dialog; only Ok or Cancel
        // can.
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Follows the same flow as the pin dialog but skips the digits check and saves "lock_type" as
     * "Password". Example: "abc" and "abd" are both non-empty but differ, so only the mismatch
     * toast appears.
     */
    private fun showPasswordDialog(activity: SetLockActivity, view: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Password Lock")
        builder.setMessage("Enter New Password.")
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        val password = EditText(activity)
        password.inputType = 129
        password.hint = "Enter New Password"
        layout.addView(password)
        val confirmPassword = EditText(activity)
        confirmPassword.inputType = 129
        confirmPassword.hint = "Confirm Password"
        layout.addView(confirmPassword)
        builder.setView(layout)
        builder.setPositiveButton(
                "Ok"
        ) { dialog, which ->
            val newPassword = password.text.toString()
            val confirmPasswordCode = confirmPassword.text.toString()
            if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPasswordCode)) {
                if (newPassword != confirmPasswordCode) {
                    Toast.makeText(activity, "Confirm Password does not match.Try Again", Toast.LENGTH_LONG).show()
                } else {
                    val editor = preferences.edit()
                    editor.putString("password", confirmPassword.text.toString())
                    editor.putString("lock_type", "Password")
                    editor.commit()
                    Toast.makeText(activity, "Password Created", Toast.LENGTH_LONG).show()
                    if (preferences.getString("Question", null) == null) {
                        startActivity(Intent(activity, SequiturQuestionActivity::class.java))
                    } else {
                        startActivity(Intent(activity, MainActivity::class.java))
                    }
                    finish()
                }
            } else {
                Toast.makeText(activity, "Empty Password is Not Acceptable, Try Again", Toast.LENGTH_LONG).show()
            }
        }
        builder.setNegativeButton(
                "Cancel"
        ) { dialog, which -> ignorePasswordDialogCancel(dialog, which) }
        builder.setCancelable(false)
        builder.show()
    }
    // all-files access on API 30 and above, runtime storage permissions below
    private fun requestStoragePermission() {
        // Tries the app-specific all-files screen, addressed by a package URI first. If starting
        // it throws, it falls back to the general all-files list. Both use request code 99, which
        // onActivityResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
                startActivityForResult(intent, 99)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, 99)
            }
        } else {
            // Read is requested before write. onRequestPermissionsResult relies on that order when
            // it reads indices 0 and 1.
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
        }
    }
    /**
     * On API 30 and above only the all-files grant counts. Below that, read and write must both be
     * granted, or the result is false.
     */
    private fun hasStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * The layout is set here rather than in onCreate, so the lock buttons appear only once storage
     * access is confirmed. This runs from onCreate, onActivityResult or
     * onRequestPermissionsResult, depending on how access was obtained.
     */
    private fun initLockOptions() {
        setContentView(R.layout.actvity_set_lock)
        val activity = this@SetLockActivity
        findViewById<Button>(R.id.btn_pattrn_lock).setOnClickListener { view -> openPatternLock(activity, view) }
        findViewById<Button>(R.id.btn_Calculater).setOnClickListener { view -> openCalculatorLock(activity, view) }
        findViewById<Button>(R.id.btn_pin_lock).setOnClickListener { view -> showPinDialog(activity, view) }
        findViewById<Button>(R.id.btn_password_lock).setOnClickListener { view -> showPasswordDialog(activity, view) }
    }

    private fun openPatternLock(activity: SetLockActivity, view: View) {
        startActivity(Intent(activity, PatternLockActvity::class.java))
    }

    private fun openCalculatorLock(activity: SetLockActivity, view: View) {
        startActivity(Intent(activity, CalculaterActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not used. The grant state is read directly from Environment after the
        // settings screen returns.
        if (requestCode == 99) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    initLockOptions()
                } else {
                    Toast.makeText(this, "Allow permission for storage Access.", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assumes the theme provides an action bar, which is hidden on this screen.
        supportActionBar!!.hide()

        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Any stored password means a lock already exists, so setup is skipped entirely.
        if (preferences.getString("password", null) != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            // The ad is loaded only on the setup path, before the storage check.
            Admob.loadSecurityInt(applicationContext)
            if (!hasStoragePermission()) {
              requestStoragePermission()
            } else {
                initLockOptions()
            }
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2) {
            if (grantResults.isNotEmpty()) {
                // Index 0 is read and index 1 is write, matching the order of the array passed to
                // requestPermissions.
                val readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED

                if (readAccepted && writeAccepted) {
                    initLockOptions()
                } else {
                    Toast.makeText(this, "Allow permission for storage Access.", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    /**
     * Cancel handlers do nothing beyond the default dismissal, leaving the user on the lock choice
     * screen.
     */
    private fun ignoreDialogCancel(dialog: DialogInterface, which: Int) {}
    private fun ignorePasswordDialogCancel(dialog: DialogInterface, which: Int) {}
}
