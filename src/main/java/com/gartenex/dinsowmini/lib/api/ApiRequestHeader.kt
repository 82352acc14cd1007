/*
 * Holds the mutable per-request values (token, external user id and type, app version, device
 * details) and the JSON content-type constants. ApiUtils interceptors read appVersion, token,
 * extUserId and extUserType from one shared instance on every request, so changes here apply to
 * the next call without rebuilding the client.
 */
package com.gartenex.dinsowmini.lib.api

class ApiRequestHeader {
    companion object {
        internal const val HTTP_HEADER_CONTENT_TYPE = "Content-Type"
        internal const val HTTP_CONTENT_TYPE_JSON = "application/json"
        internal const val HTTP_HEADER_CONTENT_TYPE_JSON =
            "$HTTP_HEADER_CONTENT_TYPE: $HTTP_CONTENT_TYPE_JSON"
        /**
         * Used as the request body media type; the charset suffix tells OkHttp to encode the JSON
         * body as UTF-8.
         */
        internal const val HTTP_MEDIA_TYPE_JSON = "$HTTP_CONTENT_TYPE_JSON; charset=utf-8"
    }

    var token :String = ""
    var extUserId :String = ""
    var extUserType :String = ""
    var appVersion: String = ""
    var deviceManufacturer :String = ""
    var deviceModel :String = ""
    var deviceOsVersion :String = ""
    var deviceLocale :String = ""
    var deviceTimezoneOffset :String = ""

    /**
     * Resets all nine fields to the empty string; interceptors then send empty values, such as an
     * authorization header of just "Bearer ".
     */
    fun clear() {
        token = ""
        extUserId = ""
        extUserType = ""
        appVersion = ""
        deviceManufacturer = ""
        deviceModel = ""
        deviceOsVersion = ""
        deviceLocale = ""
        deviceTimezoneOffset = ""
    }
}
