/*
 * Declares the Retrofit endpoint that fetches an elder's respiration rate, as a suspend form
 * returning a Response and a Call form for callback-style use. Both forms hit the same URL, and
 * create builds the implementation from a configured Retrofit.
 */
package com.gartenex.dinsowmini.lib.api.elders.measurement

import com.gartenex.dinsowmini.lib.api.elders.measurement.data.GetRespirationRateRes

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

interface EldersMeasurementApi {

    @GET("/api/v2/measurement/elders/{elderUserId}/respiration")
    suspend fun getRespirationRate(
        @Path("elderUserId") elderUserId: String
    ): Response<GetRespirationRateRes>

    @GET("/api/v2/measurement/elders/{elderUserId}/respiration")
    fun getRespirationRateCallback(
        @Path("elderUserId") elderUserId: String
    ): Call<GetRespirationRateRes>

    companion object {
        fun create(retrofit: Retrofit): EldersMeasurementApi {
            return retrofit.create(EldersMeasurementApi::class.java)
        }
    }

}
