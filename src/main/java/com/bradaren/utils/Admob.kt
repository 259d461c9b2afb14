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
    private const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private const val SECURITY_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

    private var interstitialAd: InterstitialAd? = null
    private var securityInterstitialAd: InterstitialAd? = null

    fun loadInt(context: Context) {
        InterstitialAd.load(
            context,
            INTERSTITIAL_AD_UNIT_ID,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    fun loadSecurityInt(context: Context) {
        InterstitialAd.load(
            context,
            SECURITY_INTERSTITIAL_AD_UNIT_ID,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    securityInterstitialAd = ad
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    securityInterstitialAd = null
                }
            })
    }

    fun showAd(activity: Activity) {
        val ad = interstitialAd ?: return
        interstitialAd = null
        ad.show(activity)
    }

    fun showAdSecurity(activity: Activity) {
        val ad = securityInterstitialAd ?: return
        securityInterstitialAd = null
        ad.show(activity)
    }
}
