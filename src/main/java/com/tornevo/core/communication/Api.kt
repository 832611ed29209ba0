/*
 * Declares the Retrofit calls to the app server: three video lists, the user details and two
 * profile updates. Each call takes its headers as a map, which CustomViewModel builds from the
 * stored user id and token. The lists and user details come wrapped in DataResponse, which
 * DataCallback unwraps.
 */
package com.tornevo.core.communication

import com.tornevo.core.model.*
import retrofit2.Call
import retrofit2.http.*

typealias Fields = Map<String, String>

interface Api {
    @GET("youtube_class_study")
    fun getYoutubeClassStudy(@HeaderMap headers: Fields, @QueryMap params: Fields): Call<DataResponse<List<Video>>>

    @GET("youtube_class_live_upcoming")
    fun getYoutubeClassLiveAndUpcomingVideos(@HeaderMap headers: Fields, @QueryMap params: Fields): Call<DataResponse<List<Video>>>

    @GET("youtube_class")
    fun getYoutubeClass(@HeaderMap headers: Fields, @QueryMap params: Fields): Call<DataResponse<List<Video>>>

    @GET("user_details")
    fun getUserDetails(@HeaderMap headers: Fields, @Query("userid") userId: Int): Call<DataResponse<User>>

    // Form-encoded POST: the user id, name and other fields go in the request body, not the URL.
    @FormUrlEncoded
    @POST("update_name")
    fun updateName(@HeaderMap headers: Fields, @Field("userid") userId: String, @Field("name") name: String): Call<UpdateNameResponse?>

    @FormUrlEncoded
    @POST("update_profile")
    fun updateProfile(
        @HeaderMap headers: Fields, @Field("userid") userId: String, @Field("name") name: String,
        @Field("number") number: String, @Field("image") image: String
    ): Call<StatusResponseModel?>
}

class UpdateNameResponse(val message: String? = null, val data: User? = null)
