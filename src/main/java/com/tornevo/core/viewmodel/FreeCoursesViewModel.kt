/*
 * Requests free-course video lists for an exam through the shared api, each sending examid and
 * passing the reply to a callback that wraps the listener. Each method checks isOnline first and,
 * when offline, calls noData on the listener without sending any request.
 */
package com.tornevo.core.viewmodel

import android.app.Application

import com.tornevo.core.listener.FreeCoursesListener

class FreeCoursesViewModel(application: Application) : CustomViewModel(application) {

    fun getYoutubeClassStudy(examID: String, listener: FreeCoursesListener) {
        if (this.isOnline) {
            // The params map is shared across calls, so it is cleared first to keep keys from an
            // earlier request out of this one.
            clearParams()
            params.put("examid", examID)
            api.getYoutubeClassStudy(headers, params).enqueue(YoutubeClassStudyCallback(listener))
        } else {
            listener.noData()
        }
    }

    fun getLiveAndUpcomingVideos(examID: String, listener: FreeCoursesListener) {
        if (this.isOnline) {
            clearParams()
            params.put("start", "-1")
            params.put("examid", examID)
            api.getYoutubeClassLiveAndUpcomingVideos(headers, params)
                .enqueue(LiveAndUpcomingVideosCallback(listener))
        } else {
            listener.noData()
        }
    }

    fun getLive(examID: String, type: String, listener: FreeCoursesListener){
        if (this.isOnline){
            clearParams()
            params.put("start", "-1")
            params.put("type", type)
            params.put("examid", examID)
            api.getYoutubeClass(headers, params)
                .enqueue(LiveCallback(listener))
        }else {
            listener.noData()
        }
    }
}
