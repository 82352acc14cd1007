package com.gartenex.dinsowmini.repository

import android.content.Context

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.api.ApiUtils
import com.gartenex.dinsowmini.lib.api.elders.monitorline.EldersMonitorLineApi
import com.gartenex.dinsowmini.lib.api.elders.monitorline.data.SetupMonitorLineReq
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LogUtils

import okhttp3.RequestBody

import retrofit2.Response

/**
 * Sets up or cancels an elder's monitor line on the server, then mirrors the result into the local
 * database.
 */
class ElderMonitorLineRepository(private val context: Context) {
    companion object {
        private const val CLASSNAME = "ElderMonitorLineRepository"
    }

    /**
     * Set up monitor line for elder
     *
     * @param baseUrl             API base URL
     * @param apiRequestHeader    API request header
     * @param elderUserId         Elder user id
     * @param screenWidth         Screen width
     * @param screenHeight        Screen height
     * @param panelWidth          Panel width
     * @param panelHeight         Panel height
     * @param panelTop            Panel top position
     * @param x1                  Start line x
     * @param y1                  Start line y
     * @param x2                  End line x
     * @param y2                  End line y
     * @param setupType           Setup type
     * @param fromTime            monitor line start at
     * @param toTime              monitor line end at
     * @return DsmnElderMonitorLine
     * @throws ApiError error
     */
    suspend fun setupMonitorLine(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String,
        screenWidth: Int,
        screenHeight: Int,
        panelWidth: Int,
        panelHeight: Int,
        panelTop: Int,
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        setupType: Int,
        fromTime: String,
        toTime: String
    ): DsmnElderMonitorLine {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "setupMonitorLine")

        try {
            // A new HTTP client and Retrofit instance are built on every call, bound to the given
            // baseUrl and header.
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit =
                ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)
            val setupMonitorLineReq =
                SetupMonitorLineReq().apply {
                    this.screenWidth = screenWidth
                    this.screenHeight = screenHeight
                    this.panelWidth = panelWidth
                    this.panelHeight = panelHeight
                    this.panelTop = panelTop
                    this.x1 = x1
                    this.y1 = y1
                    this.x2 = x2
                    this.y2 = y2
                    this.setupType = setupType
                    // fromTime and toTime are sent as given, under the names startTime and
                    // endTime.
                    this.startTime = fromTime
                    this.endTime = toTime
                }
            val requestBody: RequestBody = ApiUtils.createRequestBody(setupMonitorLineReq)
            val eldersMonitorLineApi: EldersMonitorLineApi =
                EldersMonitorLineApi.create(retrofit)
            val response: Response<DsmnElderMonitorLine> =
                eldersMonitorLineApi.setupMonitorLine(elderUserId, requestBody)

            // A non-2xx status is turned into an ApiError and thrown before the database write, so
            // a rejected setup never changes the stored monitor line.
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

            // A 2xx response with an empty body throws a NullPointerException here, which the
            // catch below logs and rethrows, so the database is not touched.
            val elderMonitorLine: DsmnElderMonitorLine = response.body()!!

            // update database
            DsmnDbDataAccess.updateElderMonitorLine(
                context,
                elderMonitorLine.elderUserId,
                elderMonitorLine.monitorLine
            )

            // The stored record is keyed by the elderUserId in the response body, not the
            // argument, and is written before the result reaches the caller.
            return elderMonitorLine
        } catch (error: Throwable) {
            // This also catches the ApiError thrown above, so that failure is logged twice: once
            // with status and code, then with the message only. Every Throwable, including
            // coroutine cancellation, is rethrown unchanged.
            Logger.e("$logKey ${error.message}")
            throw error
        }
    }

    /**
     * cancel monitor line for elder
     *
     * @param baseUrl                 API base URL
     * @param apiRequestHeader        API request header
     * @param elderUserId             Elder user id
     * @throws ApiError error
     */
    suspend fun cancelMonitorLine(
        baseUrl: String,
        apiRequestHeader: ApiRequestHeader,
        elderUserId: String
    ) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "cancelMonitorLine")

        try {
            val httpClient = ApiUtils.createHttpClient(context)
            val retrofit =
                ApiUtils.createRetrofitWithLegacyHeader(httpClient, baseUrl, apiRequestHeader)
            val eldersMonitorLineApi = EldersMonitorLineApi.create(retrofit)
            // Only the status and the body's elderUserId are used. An empty 2xx body throws at the
            // clear step, leaving the stored line in place.
            val response = eldersMonitorLineApi.cancelMonitorLine(elderUserId)
            if (!response.isSuccessful) {
                val error = ApiError.create(
                    response.code(),
                    response.headers(),
                    response.errorBody()
                )
                Logger.e("$logKey call service fail. status: ${error.httpStatus}, ${error.code}: ${error.message}")

                // throw error
                throw error
            }

            // update database
            DsmnDbDataAccess.clearElderMonitorLine(context, response.body()!!.elderUserId)

        } catch (error: Throwable) {
            Logger.e("$logKey ${error.message}")
            throw error
        }
    }
}
