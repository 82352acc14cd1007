/*
 * Fetches and saves the YouTube search keyword an elder user has set for a content category,
 * through two requests to the elders config API. Each method builds its own HTTP client, Retrofit
 * instance and service from the given base URL and request header, so the repository keeps no
 * state beyond the Context. Results arrive asynchronously. A decoded response goes to the success
 * callback, while a non-2xx status or a transport failure becomes an ApiError handed to the error
 * callback.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiErrorCallback
import com.gartenex.dinsowmini.lib.api.ApiErrorCode
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.elders.config.EldersConfigApi
import com.gartenex.dinsowmini.lib.api.elders.config.GetYouTubeSearchKeywordOfContentCallback
import com.gartenex.dinsowmini.lib.api.elders.config.UploadYouTubeSearchKeywordOfContentCallback
import com.gartenex.dinsowmini.lib.api.elders.config.data.GetYouTubeSearchKeywordOfContentRes
import com.gartenex.dinsowmini.lib.api.elders.config.data.UploadYouTubeSearchKeywordReq
import com.gartenex.dinsowmini.lib.api.elders.config.data.UploadYouTubeSearchKeywordRes
import com.gartenex.dinsowmini.lib.utils.LogUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only the Context, which is passed to ApiUtils.createHttpClient on every request.
 */
class ElderConfigRepository(private val context: Context) {

    companion object {
        const val CLASSNAME = "ElderConfigRepository"
    }

    /**
     * Reads the keyword for one elderUserId and categoryId. It returns at once and reports the
     * outcome later through the callbacks.
     */
    fun getYouTubeSearchKeywordOfContentCallback(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String,
        categoryId: String,
        errorCallback: ApiErrorCallback,
        successCallback: GetYouTubeSearchKeywordOfContentCallback
    ) {
        val logKey = LogUtils.formatLogKey(CLASSNAME,"getYouTubeSearchKeywordOfContentCallback")
        // The client, Retrofit instance and service are rebuilt on every call, so a changed
        // baseUrl or header takes effect on the next request without any reset.
        val okHttp = ApiUtils.createHttpClient(context)
        val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
            httpClient = okHttp,
            baseUrl = baseUrl,
            apiRequestHeader = apiRequestHeader
        )
        val service = EldersConfigApi.create(retrofit)
        val call = service.getYouTubeSearchKeywordOfContentCallback(
            elderUserId = elderUserId,
            categoryId = categoryId
        )
        // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx statuses. It calls
        // onFailure only when no reply could be read or processed.
        call.enqueue(object : Callback<GetYouTubeSearchKeywordOfContentRes> {
            override fun onResponse(call: Call<GetYouTubeSearchKeywordOfContentRes>, response: Response<GetYouTubeSearchKeywordOfContentRes>) {
                if (response.isSuccessful) {
                    val data: GetYouTubeSearchKeywordOfContentRes = response.body()!!
                    successCallback.onGetYouTubeSearchKeywordOfContent(data)
                } else {
                    // For a non-2xx reply, the status code, headers and error body go into
                    // ApiError.create. The error is logged with its status, code and message
                    // before it is passed on.
                    val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                    Logger.e("${logKey} call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                    errorCallback.onApiError(apiError)
                }
            }
            override fun onFailure(call: Call<GetYouTubeSearchKeywordOfContentRes>, t: Throwable) {
                // A transport or processing failure carries no HTTP status, so it maps to
                // SYSTEM_INTERNAL_ERROR with the throwable's message, or "Api error." when that
                // message is null. Unlike the non-2xx branch, nothing is logged here.
                val apiError = ApiError.create(ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, t.message ?: "Api error.")
                errorCallback.onApiError(apiError)
            }
        })
    }

    /**
     * Saves a new keyword for the category. Unlike the read call, categoryId travels inside the
     * JSON body rather than as its own argument to the service.
     */
    fun uploadYouTubeSearchKeywordOfContentCallback(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String,
        categoryId: String,
        searchKeyword: String,
        errorCallback: ApiErrorCallback,
        successCallback: UploadYouTubeSearchKeywordOfContentCallback
    ) {
        val logKey = LogUtils.formatLogKey(CLASSNAME,"uploadYouTubeSearchKeywordOfContentCallback")
        val okHttp = ApiUtils.createHttpClient(context)
        val retrofit = ApiUtils.createRetrofitWithLegacyHeader(
            httpClient = okHttp,
            baseUrl = baseUrl,
            apiRequestHeader = apiRequestHeader
        )
        // apply sets both fields before createRequestBody serializes the object. elderUserId stays
        // out of the body and is given to the service call separately.
        val requestBody = UploadYouTubeSearchKeywordReq().apply {
            this.categoryId = categoryId
            this.searchKeyword = searchKeyword
        }
        val requestBodyJson = ApiUtils.createRequestBody(requestBody)
        val service = EldersConfigApi.create(retrofit)
        val call = service.uploadYouTubeSearchKeywordOfContentCallback(
            elderUserId = elderUserId,
            requestBody = requestBodyJson
        )
        // Outcomes are routed as in the read call: a successful reply goes to
        // onUploadYouTubeSearchKeywordOfContent, and every other outcome becomes an ApiError.
        call.enqueue(object : Callback<UploadYouTubeSearchKeywordRes> {
            override fun onResponse(call: Call<UploadYouTubeSearchKeywordRes>, response: Response<UploadYouTubeSearchKeywordRes>) {
                if (response.isSuccessful) {
                    val data: UploadYouTubeSearchKeywordRes = response.body()!!
                    successCallback.onUploadYouTubeSearchKeywordOfContent(data)
                } else {
                    val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                    Logger.e("${logKey} call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                    errorCallback.onApiError(apiError)
                }
            }
            override fun onFailure(call: Call<UploadYouTubeSearchKeywordRes>, t: Throwable) {
                val apiError = ApiError.create(ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, t.message ?: "Api error.")
                errorCallback.onApiError(apiError)
            }
        })
    }
}
