// Stand-in for the Facebook SDK's LoginManager: logOut() clears the current token.
package com.facebook.login

import com.facebook.AccessToken

object LoginManager {
    @JvmStatic
    fun getInstance() = this

    fun logOut() {
        AccessToken.currentAccessToken = null
    }
}
