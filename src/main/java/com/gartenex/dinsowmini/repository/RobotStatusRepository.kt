/*
 * Fetches a robot's online status from a server. Each call builds a new HTTP client and a Retrofit
 * instance with the legacy request header for the given base URL, then asks the status service
 * about the serial number. A non-success HTTP response becomes an ApiError, which is logged and
 * thrown. Any failure is logged again before it reaches the caller, and a success returns the
 * response body.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.robots.status.RobotsStatusApi
import com.gartenex.dinsowmini.lib.api.robots.status.data.GetRobotOnlineStatusRes
import com.gartenex.dinsowmini.lib.utils.LogUtils

class RobotStatusRepository(private val context: Context) {
    companion object {
        const val CLASSNAME = "RobotStatusRepository"
    }

    suspend fun getRobotOnlineStatus(baseUrl: String, apiRequestHeader: ApiRequestHeader, robotSerialNo: String) : GetRobotOnlineStatusRes{
        val funcName = LogUtils.formatLogKey(CLASSNAME, "getRobotOnlineStatus")
        try {
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)
            val service = RobotsStatusApi.create(retrofit)
            val response = service.getRobotOnlineStatus(robotSerialNo)
            if(!response.isSuccessful){
                val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                Logger.e("$funcName call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                throw apiError
            }
            // A successful response must carry a body. If the body is null, the resulting
            // NullPointerException goes through the catch below like any other failure.
            return response.body()!!
        } catch (e: Throwable) {
            Logger.e("$funcName ${e.message}")
            throw e
        }
    }
}
