/*
 * Declares a Retrofit service that POSTs a caller-built RequestBody to the user video-call ready
 * path and parses the reply as VideoCallUserReadyForAcceptVideoCallRes; create builds the proxy
 * from a configured Retrofit.
 */
package com.gartenex.dinsowmini.lib.api.videocall

import com.gartenex.dinsowmini.lib.api.videocall.data.VideoCallUserReadyForAcceptVideoCallRes

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface VideoCallApi {

    @POST("/api/v1/videocall/ready/user")
    suspend fun userReadyForAcceptVideoCall(@Body requestBody: RequestBody): Response<VideoCallUserReadyForAcceptVideoCallRes>

    companion object {
        fun create(retrofit: Retrofit): VideoCallApi {
            return retrofit.create(VideoCallApi::class.java)
        }
    }
}
