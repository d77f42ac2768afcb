// Stand-in for Google Mobile Ads' AdSize: the smart banner's height on the current screen.
package com.google.android.gms.ads

import android.content.Context

class AdSize private constructor() {

    /** 32 dp on screens up to 400 dp high, 50 dp up to 720 dp, 90 dp above, in pixels. */
    fun getHeightInPixels(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val heightDp = metrics.heightPixels / metrics.density
        val dp = when {
            heightDp <= 400 -> 32
            heightDp <= 720 -> 50
            else -> 90
        }
        return (dp * metrics.density + 0.5f).toInt()
    }

    companion object {
        @JvmField
        val SMART_BANNER = AdSize()
    }
}
