// Stand-in for Play services' GoogleApiAvailability: it plays a device whose Play services are
// installed and up to date.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS

    /** Missing, outdated or disabled Play services are what a user can mend. */
    fun isUserResolvableError(errorCode: Int) = errorCode == ConnectionResult.SERVICE_MISSING ||
            errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
            errorCode == ConnectionResult.SERVICE_DISABLED

    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog =
            AlertDialog.Builder(activity)
                    .setMessage("Google Play services are not usable (error $errorCode)")
                    .setPositiveButton(android.R.string.ok, null)
                    .create()

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
