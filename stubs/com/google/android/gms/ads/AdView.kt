// Stand-in for Google Mobile Ads' banner AdView: a plain empty view. With no ad server it keeps the
// last request it was asked to load and shows no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var lastRequest: AdRequest? = null
        private set

    fun loadAd(request: AdRequest) {
        lastRequest = request
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
