// Stand-in for com.google.android.gms.ads.appopen (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class AppOpenAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
            AdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.", AdRequest.ERROR_DOMAIN)
        )
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            request: AdRequest,
            orientation: Int,
            callback: AppOpenAdLoadCallback
        ) {
            callback.onAdFailedToLoad(AdRequest.noFill())
        }
    }
}
