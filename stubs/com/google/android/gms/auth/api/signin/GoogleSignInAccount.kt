// Stand-in for Google Sign-In's GoogleSignInAccount: a signed-in account, known by its e-mail.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String)
