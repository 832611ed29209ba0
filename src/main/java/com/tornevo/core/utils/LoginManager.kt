/*
 * Reads and writes the signed-in user's fields in the LOGIN preferences. Setters apply
 * asynchronously, and ClearSharedPrefs removes every key.
 */
package com.tornevo.core.utils

import android.content.Context

/** The signed-in user, kept in the "LOGIN" preferences; a missing value reads as "". */
class LoginManager(context: Context) {
    private val preferences = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE)

    /**
     * The default "" makes the result non-null, so the !! does not throw on a missing key.
     */
    private fun get(key: String) = preferences.getString(key, "")!!

    fun getuserid() = get("userid")
    fun gettoken() = get("token")
    fun getState() = get("state")
    fun getEmailid() = get("emailid")
    fun getnumber() = get("number")
    fun getname() = get("name")
    fun setname(name: String) = preferences.edit().putString("name", name).apply()
    fun setphoto(photo: String) = preferences.edit().putString("photo", photo).apply()
    fun ClearSharedPrefs() = preferences.edit().clear().apply()
}
