/*
 * Sets up Timber debug logging and the app-wide Fetch on the "downloads" folder; reading fetch
 * before onCreate throws.
 */
package com.tornevo.core

import android.app.Application
import com.tonyodev.fetch2.Fetch
import timber.log.Timber
import java.io.File

class Appx : Application() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        fetch = Fetch(File(filesDir, "downloads"))
    }

    companion object {
        @JvmStatic
        lateinit var fetch: Fetch
    }
}
