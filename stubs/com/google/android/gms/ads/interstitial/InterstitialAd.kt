// Stand-in for com.google.android.gms.ads.interstitial (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
            AdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.", AdRequest.ERROR_DOMAIN)
        )
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            callback.onAdFailedToLoad(AdRequest.noFill())
        }
    }
}
