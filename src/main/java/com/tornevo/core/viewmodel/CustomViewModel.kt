/*
 * Base for view models that call the server. It builds one Retrofit Api per view model from the
 * API_BASE_URL preference, reading it once at creation, with Gson parsing and callbacks on the
 * main thread. Headers are read from LoginManager on each access, so a new login applies without
 * rebuilding. params is a mutable query map that callers fill and clearParams empties.
 */
package com.tornevo.core.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import com.tornevo.core.communication.Api
import com.tornevo.core.utils.AppUtil
import com.tornevo.core.utils.LoginManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class CustomViewModel(application: Application) : AndroidViewModel(application) {
    val loginManager = LoginManager(application)
    val params = HashMap<String, String>()

    val headers: Map<String, String>
        get() = mapOf("User-ID" to loginManager.getuserid(), "Authorization" to loginManager.gettoken())

    // The "API_BASE_URL" app preference points the app at another server.
    val api: Api = Retrofit.Builder()
        .baseUrl(AppUtil.getAppPreferences(application).getString("API_BASE_URL", "https://api.learnwise.example/")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(ContextCompat.getMainExecutor(application))
        .build()
        .create(Api::class.java)

    /**
     * Null active network info counts as offline.
     */
    val isOnline: Boolean
        get() = (getApplication<Application>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    fun clearParams() = params.clear()
}
