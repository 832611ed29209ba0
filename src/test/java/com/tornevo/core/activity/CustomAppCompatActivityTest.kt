/*
 * Checks, through OpeningActivity, the shared behaviour of CustomAppCompatActivity screens. The
 * areas covered are the LANGUAGE preference becoming the locale, the please-wait dialog, the
 * options passed to Checkout, the result screen, logout, and up and back. Many checks read logcat
 * lines through ShadowLog. Logout's restart is checked only after the main looper has been moved
 * ahead.
 */
package com.tornevo.core.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.tornevo.core.R
import com.tornevo.core.await
import com.tornevo.core.model.Discount
import com.tornevo.core.utils.AppUtil
import com.tornevo.core.utils.LoginManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.*
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CustomAppCompatActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val preferences = AppUtil.getAppPreferences(app)

    private fun open() = Robolectric.setupActivity(OpeningActivity::class.java)

    /**
     * Returns the latest logcat message under the tag; throws if none was logged.
     */
    private fun lastLog(tag: String) = ShadowLog.getLogsForTag(tag).last().msg

    @Test
    fun languagePreferenceBecomesTheLocale() {
        // With no LANGUAGE preference the locale is English. Each open() builds a new activity, so
        // the second call reads the new preference.
        assertEquals("en", open().resources.configuration.locales[0].language)
        preferences.edit().putString("LANGUAGE", "hi").commit()
        assertEquals("hi", open().resources.configuration.locales[0].language)
        // The process default locale changes too, not only the resources.
        assertEquals("hi", Locale.getDefault().language)
    }

    @Test
    fun pleaseWaitDialogShowsUntilDismissedOrPausedAndNotWhileFinishing() {
        val controller = Robolectric.buildActivity(OpeningActivity::class.java).setup()
        val screen = controller.get()
        screen.showPleaseWaitDialog()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the please_wait string, and back can't cancel it.
        assertTrue(shadowOf(dialog.window!!.decorView).innerText().contains(app.getString(R.string.please_wait)))
        assertFalse(shadowOf(dialog).isCancelable)
        screen.dismissPleaseWaitDialog()
        assertFalse(dialog.isShowing)
        screen.showPleaseWaitDialog()
        // Pausing hides a showing dialog.
        controller.pause()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Resetting ShadowDialog makes getLatestDialog null, so the last check sees only a dialog
        // shown after finish.
        ShadowDialog.reset()
        screen.finish()
        screen.showPleaseWaitDialog()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun paymentOpensCheckoutWithTheOptions() {
        // Stored login fields that the options must prefill. The description joins the purchase
        // message, "&&state=" and the stored state: "Course A" with KA gives "Course A&&state=KA".
        app.getSharedPreferences("LOGIN", 0).edit().putString("userid", "1").putString("state", "KA")
            .putString("emailid", "a@example.com").putString("number", "98765").commit()
        val screen = open()
        screen.paymentViewModel.razorPayOrderId = "order_7"
        screen.startPayment(screen, 5, 2, "Course A", 499.0, 1)
        // The activity logs the options JSON under its class's tag; Checkout logs the logo image
        // and the options it got.
        val options = JSONObject(lastLog("CustomAppCompatActivity"))
        assertEquals("order_7 Course A&&state=KA a@example.com 98765 1", listOf("order_id", "description",
            "prefill.email", "prefill.contact").joinToString(" ") { options.getString(it) } + " " + options.getJSONObject("notes")["user_id"])
        // With no discount set, notes has no coupon_code key at all.
        assertFalse(options.getJSONObject("notes").has("coupon_code"))
        assertTrue(lastLog("Checkout").startsWith("unpaid: image ${R.drawable.app_logo} {"))

        // A set discount adds its code as notes.coupon_code.
        screen.paymentViewModel.discount = Discount("SAVE10")
        screen.startPayment(screen, 5, 2, "Course A", 499.0, 1)
        assertEquals("SAVE10", JSONObject(lastLog("CustomAppCompatActivity")).getJSONObject("notes")["coupon_code"])

        // This overload prefills the given email and number rather than the stored ones, uses the
        // given JSON as notes, and sets payment_capture to 1.
        screen.startPayment(screen, 5, 2, "Course B", 99.0, JSONObject("{k:1}"), "r@example.com", "555", 0)
        // The check reads the tail of the logged JSON, so it depends on the keys' insertion order.
        assertTrue(lastLog("CustomAppCompatActivity").endsWith("\"prefill.email\":\"r@example.com\",\"prefill.contact\":\"555\",\"payment_capture\":1,\"notes\":{\"k\":1}}"))

        // JSONObject rejects NaN, so building the options fails and the activity logs the
        // error_razorpay string instead.
        screen.startPayment(screen, 5, 2, "Course B", Double.NaN, 0)
        assertEquals(app.getString(R.string.error_razorpay), lastLog("CustomAppCompatActivity"))
    }

    @Test
    fun checkResultOpensCheckActivityWithTitleAndMessage() {
        val screen = open()
        // checkResult starts CheckActivity with title and message extras; the type argument is not
        // checked here.
        screen.checkResult("Paid", "Thank you", 1)
        // Replays the started intent to build CheckActivity, so the extras are read as they would
        // be in a real start.
        val check = Robolectric.buildActivity(CheckActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals("Paid", check.title)
        assertEquals("Thank you", (check.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text)
    }

    @Test
    fun logoutSignsOutClearsAndRestarts() {
        // With both sign-in flags on, logout has to sign out of both services and reset the flags
        // to false.
        preferences.edit().putBoolean("GOOGLE_SIGN_IN", true).putBoolean("FACEBOOK_SIGN_IN", true).commit()
        app.getSharedPreferences("LOGIN", 0).edit().putString("userid", "1").commit()
        AccessToken.currentAccessToken = AccessToken("fb")
        val screen = open()
        // A file in the save folder, which logout must delete.
        val saved = File(AppUtil.getNewSaveDir(screen), "notes.pdf").apply { createNewFile() }
        screen.dashboardViewModel.data["course"] = 1
        screen.dashboardViewModel.userListeners.add("listener")

        screen.logout()
        // The Google flag is reset asynchronously, so the test waits for it before checking the
        // rest.
        await { !preferences.getBoolean("GOOGLE_SIGN_IN", true) }
        // The app preferences then hold only the two flags, both false.
        assertEquals(mapOf("FACEBOOK_SIGN_IN" to false, "GOOGLE_SIGN_IN" to false), preferences.all)
        assertNull(AccessToken.currentAccessToken)
        // The LOGIN preferences are cleared, so the missing userid reads as "".
        assertEquals("", LoginManager(screen).getuserid())
        assertTrue(screen.dashboardViewModel.data.isEmpty() && screen.dashboardViewModel.userListeners.isEmpty())
        assertFalse(saved.exists())
        // Nothing is started yet. After the main looper runs 500 ms ahead, OpeningActivity is
        // started as a new task that clears the old one, and this screen finishes.
        assertNull(shadowOf(screen).nextStartedActivity)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(OpeningActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun logoutWithoutTheFacebookFlagKeepsItsToken() {
        // FACEBOOK_SIGN_IN is not set, so logout leaves this token in place. The token is reset
        // afterwards because it is static and shared with later tests.
        AccessToken.currentAccessToken = AccessToken("fb")
        open().logout()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals("fb", AccessToken.currentAccessToken!!.token)
        AccessToken.currentAccessToken = null
    }

    @Test
    fun upAndBackCloseTheScreen() {
        val up = open()
        // Selecting the home (up) item finishes the screen, just as back does.
        up.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val back = open()
        back.onBackPressed()
        assertTrue(up.isFinishing && back.isFinishing)
    }
}
