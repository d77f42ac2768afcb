// Stand-in for the ad-consent SDK's ConsentStatus: the three answers a user can have given.
package com.google.ads.consent

enum class ConsentStatus { PERSONALIZED, NON_PERSONALIZED, UNKNOWN }
