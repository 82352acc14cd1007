/*
 * Retrofit service for searching diagnostic records that mirrors the AiNose search call, adds a
 * direction segment and parses into GetDiagnosticDataRes.
 */
package com.gartenex.dinsowmini.lib.api.dinsowdoctor

import com.gartenex.dinsowmini.lib.api.dinsowdoctor.res.GetDiagnosticDataRes
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

interface DinsowDoctorApi {
    @GET("/services/diagnostics/v1.0/search/dinsowmini/{userId}/{requiredRecord}/{lastDiagDt}/{direction}")
    suspend fun getDiagnosticData(@Path("userId") userId: String, @Path("requiredRecord") requiredRecord: Int, @Path("lastDiagDt") lastDiagDt: String, @Path("direction") direction: Int): Response<GetDiagnosticDataRes>

    companion object {
        fun create(retrofit: Retrofit): DinsowDoctorApi {
            return retrofit.create(DinsowDoctorApi::class.java)
        }
    }
}
