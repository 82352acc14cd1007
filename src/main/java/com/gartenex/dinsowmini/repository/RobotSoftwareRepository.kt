/*
 * Asks the server to force a software update on the robot identified by a serial number, sending
 * the user id in a ForceUpdateSoftwareReq body. There are two entry points. One is a suspend
 * function that throws on failure. The other enqueues the call and reports the outcome through
 * callbacks. Both build a new HTTP client and Retrofit instance on every call, using the legacy
 * header. Both turn a non-2xx response into an ApiError built from the status code, headers and
 * error body. Nothing is kept between calls except the context.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiErrorCallback
import com.gartenex.dinsowmini.lib.api.ApiErrorCode
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.robots.software.ForceUpdateSoftwareCallback
import com.gartenex.dinsowmini.lib.api.robots.software.RobotsSoftwareApi
import com.gartenex.dinsowmini.lib.api.robots.software.data.ForceUpdateSoftwareReq
import com.gartenex.dinsowmini.lib.api.robots.software.data.ForceUpdateSoftwareRes
import com.gartenex.dinsowmini.lib.utils.LogUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RobotSoftwareRepository(private val context: Context) {
    companion object {
        const val CLASSNAME = "RobotSoftwareRepository"
    }

    /**
     * Force update software
     *
     * @param baseUrl            base url
     * @param apiRequestHeader   api request header
     * @param userId             user id
     * @param robotSerialNo      robot serial no.
     * @throws ApiError error
     */
    suspend fun forceUpdateSoftware(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        userId: String,
        robotSerialNo: String
    ) {
        // Prefixes every log line from this method so its messages can be told apart from the
        // callback variant's.
        val logKey: String = LogUtils.formatLogKey(CLASSNAME, "forceUpdateSoftware")

        try {
            // Nothing is cached, so each invocation pays for a fresh client and Retrofit setup.
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit =
                ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)
            val updateSoftwareReq = ForceUpdateSoftwareReq().apply {
                this.userId = userId
            }
            val updateSoftwareBody = ApiUtils.createRequestBody(updateSoftwareReq)
            val robotsSoftwareApi = RobotsSoftwareApi.create(retrofit)
            // Because the suspend API returns a Response, HTTP error statuses come back here
            // instead of being thrown; only transport errors throw from this call.
            val response = robotsSoftwareApi.forceUpdateSoftware(
                robotSerialNo,
                updateSoftwareBody
            )
            // Only the status decides success: a 2xx body is never read, so the method simply
            // returns Unit.
            if (!response.isSuccessful) {
                val error: ApiError = ApiError.create(
                    response.code(),
                    response.headers(),
                    response.errorBody()
                )
                Logger.e("$logKey call service fail. status: ${error.httpStatus}, ${error.code}: ${error.message}")

                // throw error
                throw error
            }
        } catch (e: Throwable) {
            // This also catches the ApiError thrown just above, so an HTTP failure is logged
            // twice. The original throwable is rethrown unchanged, which keeps its type for the
            // caller, including coroutine cancellation.
            Logger.e("$logKey ${e.message}")
            throw e
        }
    }

    /**
     * Non-suspending variant. It returns right after enqueueing. Exactly one of the two callbacks
     * runs later. Errors while building the request are thrown to the caller, since there is no
     * try here.
     */
    fun forceUpdateSoftwareCallback(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        userId: String,
        robotSerialNo: String,
        errorCallback: ApiErrorCallback,
        successCallback: ForceUpdateSoftwareCallback
    ) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "forceUpdateSoftwareCallback")
        val updateSoftwareReq = ForceUpdateSoftwareReq().apply {
            this.userId = userId
        }
        val updateSoftwareBody = ApiUtils.createRequestBody(updateSoftwareReq)
        val httpClient = ApiUtils.createHttpClient(context)
        val retrofit =
            ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)
        val robotsSoftwareApi = RobotsSoftwareApi.create(retrofit)
        val call =
            robotsSoftwareApi.forceUpdateSoftwareCallback(robotSerialNo, updateSoftwareBody)
        call.enqueue(object : Callback<ForceUpdateSoftwareRes?> {
            override fun onResponse(
                call: Call<ForceUpdateSoftwareRes?>,
                response: Response<ForceUpdateSoftwareRes?>
            ) {
                if (response.isSuccessful) {
                    // An empty 2xx body is reported to errorCallback as SYSTEM_INTERNAL_ERROR.
                    val body = response.body()
                    if (body != null) {
                        successCallback.onForceUpdateSoftware(body)
                    } else {
                        errorCallback.onApiError(
                            ApiError.create(
                                ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue,
                                "Empty response body."
                            )
                        )
                    }
                } else {
                    // This builds the same kind of ApiError the suspend variant throws, so callers
                    // of either entry point see matching error values.
                    val error = ApiError.create(
                        response.code(),
                        response.headers(),
                        response.errorBody()
                    )
                    // Only this HTTP-status path logs. The empty-body and onFailure paths report
                    // to errorCallback without logging.
                    Logger.e("$logKey call service fail. status: ${error.httpStatus}, ${error.code}: ${error.message}")
                    errorCallback.onApiError(error)
                }
            }

            // This runs when no HTTP response arrived, for example on a network failure or a
            // cancelled call. The throwable is reduced to SYSTEM_INTERNAL_ERROR plus its message,
            // falling back to "Api error.", so its original type is not passed on.
            override fun onFailure(call: Call<ForceUpdateSoftwareRes?>, t: Throwable) {
                val error = ApiError.create(
                    ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue,
                    t.message ?: "Api error."
                )
                errorCallback.onApiError(error)
            }
        })
    }
}
