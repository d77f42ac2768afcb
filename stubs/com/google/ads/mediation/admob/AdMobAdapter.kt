// Stand-in for Google Mobile Ads' AdMob adapter: only its class is used, as the network extras' key.
package com.google.ads.mediation.admob

class AdMobAdapter
