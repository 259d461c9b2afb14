/*
 * Hosts SettingFragment under a toolbar whose background comes from the saved "color" preference.
 * The ad and theme calls run before super.onCreate, and the fragment replaces the contents of
 * frame_layout.
 */
package com.bradaren.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bradaren.R
import com.bradaren.fragments.SettingFragment
import com.bradaren.utils.Admob
import com.bradaren.utils.AppTheme
import com.bradaren.utils.AppUtils

class SettingActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        Admob.showAd(this)
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        AppTheme.setTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_setting)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to colorPrimary when no "color" has been saved.
        val color = defaultSharedPreferences.getInt("color", resources.getColor(R.color.colorPrimary))
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(color))
        AppUtils.setFlag(false)
        supportFragmentManager.beginTransaction().replace(R.id.frame_layout, SettingFragment()).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow, enabled in onCreate, closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
