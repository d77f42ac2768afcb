// Stand-in for Google Mobile Ads' AdRequest: keeps the test devices and the network extras it is
// built with. This machine is no registered test device.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle

class AdRequest private constructor(val testDevices: List<String>, val networkExtras: Map<Class<*>, Bundle>) {

    fun isTestDevice(context: Context) = false

    class Builder {
        private val testDevices = ArrayList<String>()
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addTestDevice(deviceId: String) = apply { testDevices.add(deviceId) }
        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }
        fun build() = AdRequest(testDevices, networkExtras)
    }
}
