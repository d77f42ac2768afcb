// Stand-in for Google Mobile Ads' InterstitialAd. With no ad server an ad never loads, so there is
// never anything to show.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {}
    fun show() {}
}
