/*
 * Sends two kinds of video call status to the backend over Retrofit: that a user is ready to
 * accept a video call, and an elder's current call status. Each method builds a new OkHttp client
 * and Retrofit instance from the given base URL and header. It then fills a request object, turns
 * it into a request body and sends it through the matching API interface. A non-success HTTP
 * response becomes an ApiError that is logged and thrown. Every throwable is logged again and
 * rethrown, so callers must handle failures; no state is kept between calls beyond the context.
 */
package com.gartenex.dinsowmini.repository

import android.content.Context

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.elders.status.EldersStatusApi
import com.gartenex.dinsowmini.lib.api.elders.status.data.ReportVideoCallStatusReq
import com.gartenex.dinsowmini.lib.api.elders.status.data.VideoCallStatus
import com.gartenex.dinsowmini.lib.api.videocall.VideoCallApi
import com.gartenex.dinsowmini.lib.api.videocall.data.VideoCallUserReadyForAcceptVideoCallReq
import com.gartenex.dinsowmini.lib.utils.LogUtils

/**
 * The context is used only to build the HTTP client on each call.
 */
class VideoCallRepository(private val context: Context) {

    companion object {
        /**
         * Combined with the method name by LogUtils.formatLogKey to prefix every log line from
         * this class.
         */
        const val CLASSNAME = "VideoCallRepository"
    }

    /*
    Call service api to inform platform that user already ready to make video call
     */
    suspend fun userReadyForAcceptVideoCall(baseUrl: String, apiRequestHeader: ApiRequestHeader, userId: String, robotSerialNo: String, status: Int, reason: String) {
        var name = "userReadyForAcceptVideoCall"
        var logKey = LogUtils.formatLogKey(CLASSNAME, name)
        try {
            // A fresh client and Retrofit instance are created on every call, so a different
            // baseUrl or header takes effect at once.
            val okHttpClient = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(okHttpClient, baseUrl, apiRequestHeader)
            val req = VideoCallUserReadyForAcceptVideoCallReq()
            req.userId = userId
            req.robotSerialNo = robotSerialNo
            req.status = status
            req.reason = reason

            val requestBody = ApiUtils.createRequestBody(req)
            val apiService = VideoCallApi.create(retrofit)
            val response = apiService.userReadyForAcceptVideoCall(requestBody)

            // On success the response body is not read; only the HTTP status decides the outcome.
            if (response.isSuccessful) {
            } else {
                val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                Logger.e("$logKey call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                // This ApiError is caught by the catch below, logged a second time with its
                // message, and rethrown unchanged.
                throw apiError
            }
        } catch (ex: Throwable) {
            Logger.e("$logKey ${ex.message}")
            throw ex
        }
    }

    /**
     * Report elderly video call status
     */
    suspend fun reportElderlyVideoCallStatus(baseUrl: String, apiRequestHeader: ApiRequestHeader, elderUserId: String, videoCallStatus: VideoCallStatus) {
        var name = "reportElderlyVideoCallStatus"
        var logKey = LogUtils.formatLogKey(CLASSNAME, name)
        try {
            val okHttpClient = ApiUtils.createHttpClient(context)
            val retrofit = ApiUtils.createRetrofitWithLegacyHeader(okHttpClient, baseUrl, apiRequestHeader)
            val req = ReportVideoCallStatusReq()
            // Only the enum's rawValue goes into the body.
            req.callStatus = videoCallStatus.rawValue
            val requestBody = ApiUtils.createRequestBody(req)
            val apiService = EldersStatusApi.create(retrofit)
            // The elder's id is passed to the API separately from the body.
            val response = apiService.reportVideoCallStatus(elderUserId, requestBody)

            if (response.isSuccessful) {
            } else {
                val apiError = ApiError.create(response.code(), response.headers(), response.errorBody())
                Logger.e("$logKey call service fail. status: ${apiError.httpStatus}, ${apiError.code}: ${apiError.message}")
                throw apiError
            }
        } catch (ex: Throwable) {
            Logger.e("$logKey ${ex.message}")
            throw ex
        }
    }
}
