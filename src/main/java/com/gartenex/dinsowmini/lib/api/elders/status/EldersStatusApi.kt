/*
 * Declares one Retrofit endpoint that reports an elder's video-call state on the v2 status path.
 * The caller supplies the serialized body and gets back the whole Response, including the status
 * code and error body.
 */
package com.gartenex.dinsowmini.lib.api.elders.status

import com.gartenex.dinsowmini.lib.api.elders.status.data.ReportVideoCallStatusRes

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface EldersStatusApi {
    @POST("/api/v2/elders/{elderUserId}/status/videocall")
    suspend fun reportVideoCallStatus(@Path("elderUserId")elderUserId: String, @Body requestBody: RequestBody) : Response<ReportVideoCallStatusRes>

    companion object {
        // Needs a Retrofit instance that already has a base URL and a converter for
        // ReportVideoCallStatusRes.
        fun create(retrofit: Retrofit) : EldersStatusApi {
            return retrofit.create(EldersStatusApi::class.java)
        }
    }
}
