/*
 * Declares the Retrofit service that fetches diagnostic records, either one by id or several
 * searched from a date, each parsed into GetDinsowMiniDiagnosticRes inside a Response.
 */
package com.gartenex.dinsowmini.lib.api.ainose

import com.gartenex.dinsowmini.lib.api.ainose.res.GetDinsowMiniDiagnosticRes
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

interface AiNoseApi {
    @GET("/services/diagnostics/v1.0/{diagId}/dinsowmini/{userId}")
    suspend fun getDinsowMiniDiagnosticDataById(
        @Path("userId") userId: String,
        @Path("diagId") diagId: String
    ): Response<GetDinsowMiniDiagnosticRes>
    @GET("/services/diagnostics/v1.0/search/dinsowmini/{userId}/{requiredRecords}/{lastDiagDt}")
    suspend fun getDinsowMiniDiagnosticData(@Path("userId") userId: String, @Path("requiredRecords") requiredRecord: Int, @Path("lastDiagDt") lastDiagDt: String): Response<GetDinsowMiniDiagnosticRes>

    companion object {
        // The leading slash in each path resolves it against the host root of the base URL.
        fun create(retrofit: Retrofit): AiNoseApi {
            return retrofit.create(AiNoseApi::class.java)
        }
    }
}
