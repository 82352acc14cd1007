/*
 * Turns failed API calls into a Throwable that carries the server's request key, return code and
 * description. Each create overload either parses a JSON error body with Gson into these fields or
 * wraps the raw text under the SYSTEM_INTERNAL_ERROR code. When nothing usable comes back, it
 * falls back to "Network error.".
 */
package com.gartenex.dinsowmini.lib.api

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Locale

import okhttp3.Headers
import okhttp3.ResponseBody

import retrofit2.HttpException

/**
 * The serialized names match the keys of the error JSON. message overrides Throwable's, so the
 * server description also serves as the exception message.
 */
class ApiError(

    @Expose
    @SerializedName("requestkey")
    val requestKey: String,

    @Expose
    @SerializedName("retcode")
    val code: String,

    @Expose
    @SerializedName("retdesc")
    override val message: String
) : Throwable(message) {
    /**
     * Stays 0 unless set; only the overload that takes an HTTP status fills it in.
     */
    var httpStatus: Int = 0
    var step: Int = 0

    companion object {
        fun create(error: Throwable): ApiError {
            val apiError: ApiError = if (error is HttpException) {
                val response = error.response()
                // If the response, body or content type is missing, toString gives "null". That
                // fails the JSON test and takes the plain-text branch.
                val errorContentType = response?.errorBody()?.contentType().toString()

                if (errorContentType.lowercase(Locale.getDefault()).indexOf("application/json") >= 0) {
                    val gson = Gson()
                    // fromJson returns null for an empty body, hence the fallback. The body is
                    // read here, and an OkHttp body can be consumed only once.
                    gson.fromJson(response!!.errorBody()?.string(), ApiError::class.java)
                        ?: ApiError("", ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, "Network error.")
                } else {
                    val errorMessage = response?.errorBody()?.string() ?: "Network error."
                    ApiError(
                        "",
                        ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, errorMessage
                    )
                }
            } else {
                // Errors that are not HTTP errors keep their own message, under the internal error
                // code.
                val errorMessage = error.message ?: error.localizedMessage ?: error.toString()
                ApiError(
                    "",
                    ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, errorMessage
                )
            }
            return apiError
        }

        fun create(code: String, message: String): ApiError {
            return ApiError(
                "", code,
                message
            )
        }

        fun create(httpStatus: Int, headers: Headers, errorResponseBody: ResponseBody?): ApiError {
            val apiError: ApiError
            if (errorResponseBody != null) {
                // The content type comes from the passed headers, not from the body.
                val contentType = headers.get("content-type")?.lowercase(Locale.getDefault())

                if (contentType != null && contentType.indexOf("application/json") >= 0) {
                    val gson = Gson()
                    apiError = gson.fromJson(errorResponseBody.string(), ApiError::class.java)
                        ?: ApiError("", ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue, "Network error.")
                    apiError.httpStatus = httpStatus
                } else {
                    val errorMessage = errorResponseBody.string()
                    apiError = ApiError(
                        "", ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue,
                        errorMessage
                    )
                    apiError.httpStatus = httpStatus
                }
            } else {
                val errorMessage = "Network error."
                apiError = ApiError(
                    "", ApiErrorCode.SYSTEM_INTERNAL_ERROR.rawValue,
                    errorMessage
                )
                apiError.httpStatus = httpStatus
            }
            return apiError
        }
    }
}
