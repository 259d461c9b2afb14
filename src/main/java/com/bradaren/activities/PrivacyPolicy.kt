/*
 * Shows the privacy_policy string resource in a padded, scrollable TextView, with an up arrow in
 * the action bar.
 */
package com.bradaren.activities

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bradaren.R

class PrivacyPolicy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle("Privacy Policy")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val text = TextView(this)
        text.setText(R.string.privacy_policy)
        text.setPadding(32, 32, 32, 32)
        val scroll = ScrollView(this)
        scroll.addView(text)
        setContentView(scroll)
    }

    /**
     * Up only finishes this activity, so the user returns to whatever screen lies below it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
