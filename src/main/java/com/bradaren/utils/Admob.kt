/*
 * Both slots load with the same unit id through load, whose callback stores the loaded ad, or null
 * on failure, into the slot it was given. showAd and showAdSecurity show whatever their slot holds
 * and then empty it, so a new load is needed before the next show. With nothing loaded, they do
 * nothing.
 */
package com.bradaren.utils

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Keeps one interstitial for general screens and one for the security screens. An ad is loaded
 * ahead of time and shown at most once.
 */
object Admob {
    private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

    private var interstitialAd: InterstitialAd? = null
    private var securityInterstitialAd: InterstitialAd? = null

    private fun load(context: Context, keep: (InterstitialAd?) -> Unit) {
        InterstitialAd.load(context, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) = keep(ad)

            // A failed load also clears the slot, dropping any ad loaded there before.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = keep(null)
        })
    }

    fun loadInt(context: Context) = load(context) { interstitialAd = it }

    fun loadSecurityInt(context: Context) = load(context) { securityInterstitialAd = it }

    fun showAd(activity: Activity) {
        interstitialAd?.show(activity)
        // The slot is emptied even when nothing was shown.
        interstitialAd = null
    }

    fun showAdSecurity(activity: Activity) {
        securityInterstitialAd?.show(activity)
        securityInterstitialAd = null
    }
}
