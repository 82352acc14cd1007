/*
 * Loads an elder user's respiration rate from the elders measurement API in two styles. A suspend
 * function returns the decoded response or throws an ApiError, and a callback function enqueues
 * the request and reports through success and error callbacks. Both build the client chain from
 * the given base URL and header on every call and map errors the same way. A non-2xx reply becomes
 * an ApiError built from status, headers and error body, and any other failure becomes
 * SYSTEM_INTERNAL_ERROR.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiErrorCallback
import com.gartenex.dinsowmini.lib.api.ApiErrorCode
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.elders.measurement.EldersMeasurementApi
import com.gartenex.dinsowmini.lib.api.elders.measurement.data.GetRespirationRateCallback
import com.gartenex.dinsowmini.lib.api.elders.measurement.data.GetRespirationRateRes
import com.gartenex.dinsowmini.lib.utils.LogUtils
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ElderMeasurementRepository(private val context: Context) {

    companion object {
        private const val CLASSNAME = "ElderMeasurementRepository"
    }

    /**
     * Callers get either the body or an ApiError. The only other throwable that can escape is
     * CancellationException.
     */
    suspend fun getRespirationRate(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String
    ): GetRespirationRateRes {
        val logKey = LogUtils.formatLogKey(CLASSNAME,"getRespirationRate")
        try {
            val okHttp = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
                httpClient = okHttp,
                baseUrl = baseUrl,
                apiRequestHeader = apiRequestHeader
            )
            val service = EldersMeasurementApi.create(retrofit)
            // The Response is awaited directly, so it is inspected here rather than in a callback.
            val response = service.getRespirationRate(elderUserId)
            if (response.isSuccessful) {
                return response.body()!!
            } else {
                val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                Logger.e("${logKey} call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                // Throwing here lands in the catch below, which logs the message a second time and
                // rethrows this same ApiError.
                throw apiError
            }
        } catch (e: Throwable) {
            // Cancellation has to pass through untouched. If it were wrapped as an ApiError, the
            // coroutine would not see the cancel and the caller would get an error instead.
            if (e is CancellationException) throw e
            Logger.e("$logKey ${e.message}")
            // Any other throwable except cancellation is wrapped as SYSTEM_INTERNAL_ERROR,
            // including a null body on a 2xx response. An existing ApiError is rethrown unchanged.
            if (e !is ApiError) {
                val apiError = ApiError.create(ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, e.message ?: "Api error.")
                throw apiError
            }
            throw e
        }
    }

    /**
     * Callback version of getRespirationRate for callers outside a coroutine. It returns
     * immediately, and the result arrives in onGetRespirationRateData or onApiError.
     */
    fun getRespirationRateCallback(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String,
        errorCallback: ApiErrorCallback,
        successCallback: GetRespirationRateCallback
    ) {
        // Uses the same log key as the suspend version, so log lines from both paths carry the
        // same method name.
        val logKey = LogUtils.formatLogKey(CLASSNAME,"getRespirationRate")
        val okHttp = ApiUtils.createHttpClient(context)
        val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
            httpClient = okHttp,
            baseUrl = baseUrl,
            apiRequestHeader = apiRequestHeader
        )
        val service = EldersMeasurementApi.create(retrofit)
        val call = service.getRespirationRateCallback(elderUserId)
        call.enqueue(object : Callback<GetRespirationRateRes> {
            override fun onResponse(call: Call<GetRespirationRateRes>, response: Response<GetRespirationRateRes>) {
                if (response.isSuccessful) {
                    val data: GetRespirationRateRes = response.body()!!
                    successCallback.onGetRespirationRateData(data)
                } else {
                    val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                    Logger.e("${logKey} call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                    errorCallback.onApiError(apiError)
                }
            }
            // No HTTP status exists here, so the error uses SYSTEM_INTERNAL_ERROR and falls back
            // to "Api error." when the throwable has no message, matching the suspend path's
            // wrapping.
            override fun onFailure(call: Call<GetRespirationRateRes>, t: Throwable) {
                val apiError = ApiError.create(ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, t.message ?: "Api error.")
                errorCallback.onApiError(apiError)
            }
        })
    }
}
