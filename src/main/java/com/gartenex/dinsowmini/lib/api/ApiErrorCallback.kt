/*
 * Single callback that delivers an ApiError, which may be null, to its listener.
 */
package com.gartenex.dinsowmini.lib.api

interface ApiErrorCallback {
    fun onApiError(apiError: ApiError?)
}
