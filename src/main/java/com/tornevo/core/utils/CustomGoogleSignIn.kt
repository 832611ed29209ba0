/*
 * Builds default Google sign-in options that also request the user's email; getInstance returns
 * the object itself.
 */
package com.tornevo.core.utils

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object CustomGoogleSignIn {
    @JvmStatic
    fun getInstance() = this

    fun getGso(context: Context): GoogleSignInOptions =
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
}
