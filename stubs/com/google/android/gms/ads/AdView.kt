// Stand-in for com.google.android.gms.ads (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

// An empty FrameLayout: the stand-in ad service never fills, so nothing is ever shown.
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null

    fun loadAd(request: AdRequest) {
        // No fill: the view stays empty.
    }
}
