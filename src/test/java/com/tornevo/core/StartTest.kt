/*
 * Starts the app against a local ApiServer on a free port. It checks that the launcher intent
 * opens OpeningActivity under Appx and shows the logo.
 */
package com.tornevo.core

import android.view.ViewGroup
import android.widget.ImageView
import com.tornevo.core.activity.OpeningActivity
import com.tornevo.core.utils.AppUtil
import com.tornevo.stub.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

/** The start: the API stand-in, the app pointed at it, and the launcher screen opened through Appx. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val server = ApiServer(0)
        val app = RuntimeEnvironment.getApplication()
        AppUtil.getAppPreferences(app).edit().putString("API_BASE_URL", server.url()).commit()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val screen = Robolectric.buildActivity(OpeningActivity::class.java, launch).setup().get()
        // Timber's debug tree tags each line with the calling class, so this line is logged under
        // StartTest.
        Timber.i("%s opened through %s", launch!!.component!!.shortClassName, screen.application.javaClass.simpleName)
        server.stop()

        // ShadowLog keeps logcat lines per tag, so the first StartTest line is the one logged
        // above.
        val line = ShadowLog.getLogsForTag("StartTest")[0].msg
        assertEquals(".activity.OpeningActivity opened through Appx", line)
        // fetch is already set because Appx.onCreate ran when the app started.
        Appx.fetch.removeAll()
        val logo = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageView
        // Checks that the image came from the logo resource, not merely that some drawable is set.
        assertEquals(R.drawable.app_logo, shadowOf(logo.drawable).createdFromResId)
        println("$line, API stand-in at ${server.url()}")
    }
}
