// Stand-in for Google Mobile Ads' AdListener: the ad events an app can follow.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClosed() {}
}
