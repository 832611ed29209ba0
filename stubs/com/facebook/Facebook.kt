// Stand-ins for the Facebook SDK's AccessToken, GraphRequest, GraphResponse and HttpMethod (a sign-in service
// that needs an app id and Facebook's servers). No network: a request answers on the main thread.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper

class AccessToken(val token: String) {
    companion object {
        @JvmStatic
        var currentAccessToken: AccessToken? = null
    }
}

enum class HttpMethod { DELETE }

class GraphResponse

class GraphRequest(token: AccessToken?, graphPath: String, parameters: Bundle?, method: HttpMethod, private val callback: Callback) {
    fun interface Callback {
        fun onCompleted(response: GraphResponse)
    }

    fun executeAsync() {
        Handler(Looper.getMainLooper()).post { callback.onCompleted(GraphResponse()) }
    }
}
