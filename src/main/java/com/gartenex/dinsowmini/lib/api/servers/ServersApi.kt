/*
 * Fetches a DsmnServer for a two-letter country code, a time-zone offset and an auth string, all
 * sent as path segments.
 */
package com.gartenex.dinsowmini.lib.api.servers

import com.gartenex.dinsowmini.core.data.DsmnServer
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

interface ServersApi {
    /**
     * Retrofit URL-encodes each value, so a slash inside the offset or auth string is escaped and
     * adds no segment.
     */
    @GET("/api/v1/servers/{countryCode2Letters}/{timeZoneOffset}/{serverAuthData}")
    suspend fun getNearestServer(
        @Path("countryCode2Letters") countryCode2Letters: String,
        @Path("timeZoneOffset") timeZoneOffset: String,
        @Path("serverAuthData") serverAuthData: String,
    ): Response<DsmnServer>

    companion object {
        fun create(retrofit: Retrofit): ServersApi {
            return retrofit.create(ServersApi::class.java)
        }
    }
}
