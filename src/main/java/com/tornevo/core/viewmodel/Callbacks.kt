/*
 * Adapts Retrofit replies to the listener interfaces. Each subclass binds a listener's noData and
 * its setter into DataCallback, which unwraps DataResponse.data. Callbacks run on the main
 * executor that CustomViewModel sets.
 */
package com.tornevo.core.viewmodel

import com.tornevo.core.listener.FreeCoursesListener
import com.tornevo.core.listener.UserProfileListener
import com.tornevo.core.model.*
import retrofit2.*

/** Hands the data of a reply on; a failure, or a reply with no data or an empty list, gives noData. */
open class DataCallback<T>(private val noData: () -> Unit, private val onData: (T) -> Unit) : Callback<DataResponse<T>> {
    override fun onResponse(call: Call<DataResponse<T>>, response: Response<DataResponse<T>>) {
        val data = response.body()?.data
        // A non-2xx reply has a null body, so it also ends in noData. For example, a 404 or an
        // empty list [] gives noData, while a User or a non-empty list goes to onData.
        if (data == null || data is List<*> && data.isEmpty()) noData() else onData(data)
    }

    // Network errors and bodies Gson can't parse arrive here.
    override fun onFailure(call: Call<DataResponse<T>>, t: Throwable) = noData()
}

class YoutubeClassStudyCallback(listener: FreeCoursesListener) :
    DataCallback<List<Video>>(listener::noData, listener::setYoutubeClassStudy)

class LiveAndUpcomingVideosCallback(listener: FreeCoursesListener) :
    DataCallback<List<Video>>(listener::noData, listener::setLiveAndUpcomingVideos)

class LiveCallback(listener: FreeCoursesListener) : DataCallback<List<Video>>(listener::noData, listener::setLive)

class UserDetailsCallback(listener: UserProfileListener) : DataCallback<User>(listener::noData, listener::setUserDetails)
