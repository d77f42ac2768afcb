// Stand-in for the ad-consent SDK's ConsentFormListener: the callbacks a consent form gives.
package com.google.ads.consent

open class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormError(reason: String?) {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {}
}
