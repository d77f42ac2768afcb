// Stand-in for Google Sign-In's GoogleSignInClient, answering from GoogleSignIn's signed-in account.
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor() {

    /** An intent naming the sign-in screen; nothing here answers it. */
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.accountOr(CommonStatusCodes.SIGN_IN_REQUIRED)

    fun signOut(): Task<Void> {
        GoogleSignIn.account = null
        return Tasks.forResult(null)
    }
}
