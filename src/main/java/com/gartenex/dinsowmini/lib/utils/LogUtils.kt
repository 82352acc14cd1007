package com.gartenex.dinsowmini.lib.utils

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError

/**
 * Log helpers for the Kotlin code. Java reaches them through LogUtils.Companion.
 */
class LogUtils {
    companion object {
        /**
         * "[class:function]", the same header as DsmnUtility.createFunctionName without its
         * trailing space, so callers add their own separator.
         */
        fun formatLogKey(className: String, funcName: String): String {
            return "[$className:$funcName]"
        }

        /**
         * Logs the HTTP status, the service's return code and description and the request key of a
         * failed service call.
         */
        fun logApiError(className: String, funcName: String, error: ApiError) {
            Logger.e(className, funcName, "http-status=${error.httpStatus}, code=${error.code}, " +
                    "message=${error.message}, request-key=${error.requestKey}")
        }
    }
}
