/*
 * Shows a pattern lock view, and once a pattern is drawn saves it as the password with lock type
 * "Pattern". It then opens the security-question screen when no "Question" is stored yet, and the
 * main screen otherwise.
 */
package com.bradaren.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bradaren.R
import com.bradaren.locks.MaterialLockView

class PatternLockActvity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pattern_lock)
        supportActionBar!!.hide()
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        findViewById<MaterialLockView>(R.id.pattern).setOnPatternListener(object : MaterialLockView.OnPatternListener() {
            override fun onPatternDetected(pattern: List<MaterialLockView.Cell>, simplePattern: String) {
                super.onPatternDetected(pattern, simplePattern)
                val editor = preferences.edit()
                editor.putString("password", simplePattern)
                editor.putString("lock_type", "Pattern")
                // commit writes synchronously, so both values are stored before the next screen
                // starts and reads them.
                editor.commit()
                if (preferences.getString("Question", null) == null) {
                    startActivity(Intent(this@PatternLockActvity, SequiturQuestionActivity::class.java))
                } else {
                    startActivity(Intent(this@PatternLockActvity, MainActivity::class.java))
                }
                // Finishing here means Back from the next screen does not return to the pattern
                // view.
                finish()
            }
        })
        findViewById<View>(R.id.txt_forgot_password1).visibility = View.GONE
    }
}
