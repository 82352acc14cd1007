/*
 * Declares two Retrofit endpoints on the same per-elder line path: DELETE cancels the line and
 * POST sets it up. The elder id is put into the URL. Both are suspend functions that return the
 * full Response, so callers must check the status and a body that may be null.
 */
package com.gartenex.dinsowmini.lib.api.elders.monitorline

import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine
import com.gartenex.dinsowmini.lib.api.elders.monitorline.data.CancelMonitorLineRes

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path

interface EldersMonitorLineApi {
    @DELETE("/api/v1/elders/{elderUserId}/line")
    suspend fun cancelMonitorLine(@Path("elderUserId")elderUserId: String) : Response<CancelMonitorLineRes>

    /**
     * The body is a ready-made RequestBody that Retrofit sends unchanged, so the caller must
     * serialize the payload first.
     */
    @POST("/api/v1/elders/{elderUserId}/line")
    suspend fun setupMonitorLine(@Path("elderUserId")elderUserId: String, @Body requestBody: RequestBody) : Response<DsmnElderMonitorLine>

    companion object {
        // Retrofit builds the implementation from the annotations and takes the base URL from the
        // given instance.
        fun create(retrofit: Retrofit) : EldersMonitorLineApi {
            return retrofit.create(EldersMonitorLineApi::class.java)
        }
    }
}
