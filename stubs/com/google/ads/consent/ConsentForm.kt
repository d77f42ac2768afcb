// Stand-in for the ad-consent SDK's ConsentForm. There is no form server here: loading reports an
// error to the listener, and there is never a loaded form to show.
package com.google.ads.consent

import android.content.Context
import java.net.URL

class ConsentForm private constructor(private val privacyUrl: URL, private val listener: ConsentFormListener?) {

    fun load() {
        listener?.onConsentFormError("No consent form server is reachable for $privacyUrl")
    }

    fun show() {}

    class Builder(context: Context, private val privacyUrl: URL) {
        private var listener: ConsentFormListener? = null

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = this
        fun withNonPersonalizedAdsOption() = this
        fun build() = ConsentForm(privacyUrl, listener)
    }
}
