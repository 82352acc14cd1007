/*
 * Reads and writes one user's notification settings for a given elder user.
 * getUserElderNotifySettings lets the Retrofit converter parse the reply into
 * GetUserElderNotifySettingsRes. updateUserElderNotifySettings takes a ready okhttp RequestBody,
 * which Retrofit sends as is without the converter, so the caller must serialize the payload, such
 * as UpdateUserElderNotifySettingsReq, and set its media type. Both methods return the raw
 * Response.
 */
package com.gartenex.dinsowmini.lib.api.users

import com.gartenex.dinsowmini.lib.api.users.res.GetUserElderNotifySettingsRes
import com.gartenex.dinsowmini.lib.api.users.res.UpdateUserElderNotifySettingsRes
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * User related APIs
 */
interface UsersV2d0Api {

    /**
     * Get User notification preferences API related to the specified Elder.
     *
     * GET /api/v2/users/{userId}/notify-settings/elders/{elderUserId}
     */
    @GET("/api/v2/users/{userId}/notify-settings/elders/{elderUserId}")
    suspend fun getUserElderNotifySettings(
        @Path("userId") userId: String,
        @Path("elderUserId") elderUserId: String,
    ): Response<GetUserElderNotifySettingsRes>

    /**
     * Update User notification preferences API related to the specified Elder.
     *
     * PUT /api/v2/users/{userId}/notify-settings/elders/{elderUserId}
     */
    @PUT("/api/v2/users/{userId}/notify-settings/elders/{elderUserId}")
    suspend fun updateUserElderNotifySettings(
        @Path("userId") userId: String,
        @Path("elderUserId") elderUserId: String,
        @Body requestBody: RequestBody,
    ): Response<UpdateUserElderNotifySettingsRes>

    companion object {
        // The passed Retrofit must already hold the base URL, since the paths here start with a
        // slash and resolve from its host.
        fun create(retrofit: Retrofit): UsersV2d0Api {
            return retrofit.create(UsersV2d0Api::class.java)
        }
    }
}
