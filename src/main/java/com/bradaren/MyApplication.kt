/*
 * Initializes the Mobile Ads SDK at process start, then creates the app-open ad manager and keeps
 * it in a private static field.
 */
package com.bradaren

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.bradaren.activities.AppOpenManager

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(
            this
        ) { initializationStatus ->
        }
        appOpenManager = AppOpenManager(this)
    }

    companion object {
        private var appOpenManager: AppOpenManager? = null
    }
}
