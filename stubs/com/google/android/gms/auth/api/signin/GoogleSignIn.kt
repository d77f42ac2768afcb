// Stand-in for Google Sign-In's GoogleSignIn. There is no sign-in service here: no account is signed
// in unless a test's own call signs one in with signInForTest.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    internal var account: GoogleSignInAccount? = null

    /** Only tests call this: it signs [account] in, as if the user had chosen it. */
    fun signInForTest(account: GoogleSignInAccount?) {
        this.account = account
    }

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = account

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    /** The result of the sign-in screen: the account, or cancelled when none was chosen. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
            accountOr(CommonStatusCodes.CANCELED)

    internal fun accountOr(statusCode: Int): Task<GoogleSignInAccount> {
        val signedIn = account ?: return Tasks.forException(ApiException(Status(statusCode)))
        return Tasks.forResult(signedIn)
    }
}
