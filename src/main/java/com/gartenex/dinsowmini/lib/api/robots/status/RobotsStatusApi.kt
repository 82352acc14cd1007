/*
 * Retrofit interface for one robot's online status. create turns a configured Retrofit into a
 * proxy, and getRobotOnlineStatus puts the serial number into the path and returns the raw
 * Response, so callers must check the status code and a body that may be null.
 */
package com.gartenex.dinsowmini.lib.api.robots.status

import com.gartenex.dinsowmini.lib.api.robots.status.data.GetRobotOnlineStatusRes
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Robot status APIs
 */
interface RobotsStatusApi {

    /**
     * Get robot online status.
     *
     * GET /api/v2/robots/{robotSerialNo}/status/online
     */
    @GET("/api/v2/robots/{robotSerialNo}/status/online")
    suspend fun getRobotOnlineStatus(
        @Path("robotSerialNo") robotSerialNo: String,
    ): Response<GetRobotOnlineStatusRes>

    companion object {
        fun create(retrofit: Retrofit): RobotsStatusApi {
            return retrofit.create(RobotsStatusApi::class.java)
        }
    }
}
