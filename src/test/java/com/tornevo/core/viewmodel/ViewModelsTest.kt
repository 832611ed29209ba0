/*
 * Runs FreeCoursesViewModel and UserProfileViewModel, scoped to OpeningActivity, against a local
 * ApiServer. A dynamic proxy records each listener call as a method name and first argument.
 * Retrofit replies and toasts arrive on the main looper, so the tests poll it until a call or
 * toast appears.
 */
package com.tornevo.core.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import androidx.lifecycle.*
import com.tornevo.core.activity.OpeningActivity
import com.tornevo.core.await
import com.tornevo.core.listener.*
import com.tornevo.core.model.*
import com.tornevo.core.utils.AppUtil
import com.tornevo.stub.ApiServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy

/** The view models as a screen creates them, answered by the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val login = app.getSharedPreferences("LOGIN", 0)
    /**
     * Started on a free port for each test; stop() shuts it down after the test.
     */
    private val server = ApiServer(0)
    /**
     * Listener calls in arrival order, as the method name and first argument (null when there is
     * none).
     */
    private val calls = ArrayList<Pair<String, Any?>>()
    private val screen: OpeningActivity

    /**
     * The base URL is committed before any view model exists, because CustomViewModel reads it
     * once when it builds its Api.
     */
    init {
        // The factory keeps the first Application it was given, and each test has its own.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        AppUtil.getAppPreferences(app).edit().putString("API_BASE_URL", server.url()).commit()
        // User 1 is the signed-in user whose id the profile calls send as userid.
        login.edit().putString("userid", "1").putString("name", "Asha Rao").commit()
        screen = Robolectric.setupActivity(OpeningActivity::class.java)
    }

    @After
    fun stop() = server.stop()

    /**
     * The model is scoped to the screen, so repeated calls within one test return the same
     * instance.
     */
    private inline fun <reified T : ViewModel> viewModel() = ViewModelProviders.of(screen).get(T::class.java)

    /**
     * The proxy only records calls and returns null, so it suits interfaces whose methods all
     * return Unit.
     */
    private inline fun <reified T> listener() = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java))
    { _, method, args -> calls.add(method.name to args?.get(0)) } as T

    /**
     * Waits up to five seconds for a call, then takes the oldest; removeAt throws if none came.
     */
    private fun awaitCall(): Pair<String, Any?> {
        await { calls.isNotEmpty() }
        return calls.removeAt(0)
    }

    /**
     * Reduces a video list to its ids; for example, setLive with videos 1 and 3 gives "setLive" to
     * [1, 3].
     */
    private fun awaitVideos() = awaitCall().let { (name, videos) -> name to (videos as List<*>).map { (it as Video).id } }

    private fun awaitToast(): String {
        await { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun freeCoursesHandOnTheExamsVideosOrNoData() {
        val courses = viewModel<FreeCoursesViewModel>()
        val listener = listener<FreeCoursesListener>()
        // Exam 10 yields videos 1, 2 and 3. The live/upcoming call drops recorded videos, leaving
        // 2 and 3.
        courses.getYoutubeClassStudy("10", listener)
        assertEquals("setYoutubeClassStudy" to listOf(1, 2, 3), awaitVideos())
        courses.getLiveAndUpcomingVideos("10", listener)
        assertEquals("setLiveAndUpcomingVideos" to listOf(2, 3), awaitVideos())
        // The maths type narrows exam 10 to videos 1 and 3. Exam 20 yields an empty list, which
        // gives noData.
        courses.getLive("10", "maths", listener)
        assertEquals("setLive" to listOf(1, 3), awaitVideos())
        courses.getLive("20", "maths", listener)
        assertEquals("noData" to null, awaitCall())
    }

    @Test
    fun offlineEveryCallGivesNoData() {
        // With no active network, noData comes synchronously, since calls is checked without
        // waiting.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val listener = listener<FreeCoursesListener>()
        viewModel<FreeCoursesViewModel>().run {
            getYoutubeClassStudy("10", listener)
            getLiveAndUpcomingVideos("10", listener)
            getLive("10", "maths", listener)
        }
        viewModel<UserProfileViewModel>().getUserDetails(listener())
        assertEquals(List(4) { "noData" to null }, calls)
    }

    @Test
    fun nameUpdateIsStoredAndShownInTheUserDetails() {
        val profile = viewModel<UserProfileViewModel>()
        // The server's reply message is toasted and the new name is stored in the LOGIN
        // preferences. The server keeps the name as well, so the user details fetched later show
        // it.
        profile.updateName(screen, "Asha R")
        assertEquals("Name updated", awaitToast())
        assertEquals("Asha R", login.getString("name", ""))
        profile.getUserDetails(listener())
        assertEquals("setUserDetails" to User(1, "Asha R", "9876500001", "asha@example.com", ""), awaitCall())
    }

    @Test
    fun nameUpdateErrorReplyIsToastedAndKeepsTheName() {
        // ApiServer answers 404 for the unknown user 99. The toast starts with "error " and the
        // stored name is unchanged.
        login.edit().putString("userid", "99").commit()
        viewModel<UserProfileViewModel>().updateName(screen, "Nobody")
        assertTrue(awaitToast().startsWith("error "))
        assertEquals("Asha Rao", login.getString("name", ""))
    }

    @Test
    fun uploadedPictureBecomesTheProfilePhoto() {
        // 20000 zero bytes, so the stored copy's length shows that the whole file arrived.
        val picture = File(app.filesDir, "me.png").apply { writeBytes(ByteArray(20000)) }
        val profile = viewModel<UserProfileViewModel>()
        // The file is stored at mobishikhsha/images/1/user_image under the storage root for user
        // 1. Its download URI then becomes the profile photo.
        profile.uploadImage(screen, Uri.fromFile(picture))
        assertEquals("Profile updated", awaitToast())
        val stored = File(app.filesDir, "storage/mobishikhsha/images/1/user_image")
        val photo = Uri.fromFile(stored).toString()
        assertEquals(20000, stored.length())
        assertEquals(photo, login.getString("photo", ""))
        // The dialog closes on success, and its last progress text reads "Uploaded 100%", from 100
        // * 20000 / 20000.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(!dialog.isShowing && shadowOf(dialog.window!!.decorView).innerText().contains("Uploaded 100%"))
        profile.getUserDetails(listener())
        assertEquals(photo, (awaitCall().second as User).photo)
    }

    @Test
    fun uploadOfAMissingFileClosesTheDialogAndToastsTheError() {
        // Reading a missing file fails, so the failure listener closes the dialog and toasts
        // "Failed " followed by the error message.
        viewModel<UserProfileViewModel>().uploadImage(screen, Uri.fromFile(File(app.filesDir, "missing.png")))
        assertTrue(awaitToast().startsWith("Failed "))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
