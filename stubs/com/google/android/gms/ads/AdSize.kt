// Stand-in for com.google.android.gms.ads (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        // Banner height in dp for a banner of the given width in dp.
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val height = if (width >= 728) 90 else if (width >= 468) 60 else 50
            return AdSize(width, height)
        }
    }
}
