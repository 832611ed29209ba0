/*
 * Callback interfaces between screens and view models. CommonListener covers the wait dialog,
 * payments, result screens, logout and the no-result layout. FreeCoursesListener and
 * UserProfileListener receive reply data, and noData covers failures and empty replies.
 */
package com.tornevo.core.listener

import android.app.Activity
import com.tornevo.core.model.User
import com.tornevo.core.model.Video
import org.json.JSONObject

interface CommonListener {
    fun showPleaseWaitDialog()
    fun dismissPleaseWaitDialog()
    fun startPayment(activity: Activity, itemId: Int, itemType: Int, purchaseMessage: String, originalAmount: Double, studyMaterialCheckbox: Int)
    /**
     * Takes the notes, email and number from the caller instead of the stored login.
     */
    fun startPayment(
        activity: Activity, itemId: Int, itemType: Int, purchaseMessage: String, originalAmount: Double,
        jsonObject: JSONObject, emailid: String, number: String, studyMaterialCheckbox: Int
    )
    fun startPayTMTransaction(itemId: Int, txnAmount: String, mode: Int, studyMaterialCheckbox: Int)
    fun checkResult(title: String, msg: String, type: Int)
    fun logout()
    fun setLayoutForNoResult(title: String)
}

interface FreeCoursesListener {
    fun noData()
    fun setYoutubeClassStudy(videos: List<Video>)
    fun setLiveAndUpcomingVideos(videos: List<Video>)
    fun setLive(videos: List<Video>)
}

interface UserProfileListener {
    fun noData()
    fun setUserDetails(user: User)
}
