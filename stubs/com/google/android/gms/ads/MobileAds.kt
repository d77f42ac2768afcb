// Stand-in for Google Mobile Ads' MobileAds: there is no ad service here, so there is nothing to set up.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {}
}
