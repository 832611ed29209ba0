// Stand-in for Firebase Auth (a sign-in service, not served here): nobody is signed in to it.
package com.google.firebase.auth

object FirebaseAuth {
    @JvmStatic
    fun getInstance() = this

    fun signOut() {
    }
}
