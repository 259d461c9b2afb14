// Stand-in for com.google.android.gms.ads (Google Mobile Ads): never fills, see README.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String {
        return "$domain $code: $message"
    }
}
