// Stand-in for the ad-consent SDK's ConsentInformation. There is no consent server here, so the
// request location stays unknown and every update request fails; the status set here is kept.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor() {

    private var status = ConsentStatus.UNKNOWN

    val consentStatus: ConsentStatus
        get() = status

    /** With no consent server the location cannot be found, which counts as possibly in the EEA. */
    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    fun setConsentStatus(status: ConsentStatus) {
        this.status = status
    }

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onFailedToUpdateConsentInfo(
                "No consent server is reachable for ${publisherIds.joinToString()}: the location is unknown")
    }

    companion object {
        private val instance = ConsentInformation()

        /** One per app, whatever context asks. */
        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = instance
    }
}
