/*
 * Builds its whole screen in code: a right-aligned display above a three-column keypad, with every
 * button routed to onKey, which clears the display, appends a digit or, on "=", passes the shown
 * text to saveLock. saveLock writes the PIN and the lock type "Pin" to the default shared
 * preferences. It then opens SequiturQuestionActivity while no "Question" entry exists, or
 * MainActivity otherwise, and finishes. Any run of digits is accepted, leading zeros included;
 * only an empty display is refused.
 */
package com.bradaren.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * A calculator-styled keypad that sets the lock: the digits entered before "=" are stored as the
 * PIN, so the PIN dialog asks for them on the next start.
 */
class CalculaterActivity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences
    private lateinit var display: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle("Calculator Lock")
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        display = TextView(this)
        display.textSize = 40f
        display.gravity = Gravity.END
        layout.addView(display)
        val keys = GridLayout(this)
        keys.columnCount = 3
        // Keys are listed in reading order, so with three columns the rows come out as 7-8-9,
        // 4-5-6, 1-2-3 and C-0-=.
        for (key in arrayOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "C", "0", "=")) {
            val button = Button(this)
            button.text = key
            button.setOnClickListener { onKey(key) }
            keys.addView(button)
        }
        layout.addView(keys)
        setContentView(layout)
    }

    private fun onKey(key: String) {
        when (key) {
            "C" -> display.text = ""
            "=" -> saveLock(display.text.toString())
            else -> display.append(key)
        }
    }

    private fun saveLock(pin: String) {
        // Pressing "=" on an empty display keeps the screen open and stores nothing.
        if (TextUtils.isEmpty(pin)) {
            Toast.makeText(this, "Empty Pin is Not Acceptable, Try Again", Toast.LENGTH_LONG).show()
            return
        }
        val editor = preferences.edit()
        editor.putString("password", pin)
        editor.putString("lock_type", "Pin")
        // commit writes synchronously, so the PIN is stored before the next activity reads the
        // preferences.
        editor.commit()
        Toast.makeText(this, "Pin Created", Toast.LENGTH_LONG).show()
        // A missing "Question" entry sends the user on to set a security question before reaching
        // the main screen.
        if (preferences.getString("Question", null) == null) {
            startActivity(Intent(this, SequiturQuestionActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
