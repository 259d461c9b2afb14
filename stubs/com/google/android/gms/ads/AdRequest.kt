// Stand-in for com.google.android.gms.ads (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
        const val ERROR_DOMAIN = "com.google.android.gms.ads"

        fun noFill(): LoadAdError {
            return LoadAdError(ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN)
        }
    }
}
