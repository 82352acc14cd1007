/*
 * Retrofit calls for a user's logon session. checkUserLogonStatus reads which device and external
 * user type the user is logged on with, and forceLogoutUser sends a DELETE whose reply lists the
 * old device fields. Both take the user id and an encoded auth string as path segments and return
 * the raw Response, leaving status and null-body checks to callers.
 */
package com.gartenex.dinsowmini.lib.api.users

import com.gartenex.dinsowmini.lib.api.users.res.CheckUserLogonStatusRes
import com.gartenex.dinsowmini.lib.api.users.res.ForceLogoutUserRes
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * User profile related APIs
 */
interface UsersProfileApi {

    /**
     * Check User logon status from server.
     *
     * GET /api/v1/users/{userId}/logon/status/{authDataEnc}
     */
    @GET("/api/v1/users/{userId}/logon/status/{authDataEnc}")
    suspend fun checkUserLogonStatus(
        @Path("userId") userId: String,
        @Path("authDataEnc") authDataEnc: String,
    ): Response<CheckUserLogonStatusRes>

    /**
     * Force logout user API.
     *
     * DELETE /api/v1/users/{userId}/forcelogout/{authDataEnc}
     */
    @DELETE("/api/v1/users/{userId}/forcelogout/{authDataEnc}")
    suspend fun forceLogoutUser(
        @Path("userId") userId: String,
        @Path("authDataEnc") authDataEnc: String,
    ): Response<ForceLogoutUserRes>

    companion object {
        // Base URL, HTTP client and converter all come from the Retrofit passed in, and the proxy
        // it returns can serve every call.
        fun create(retrofit: Retrofit): UsersProfileApi {
            return retrofit.create(UsersProfileApi::class.java)
        }
    }
}
