/*
 * Declares the Retrofit endpoints for reading and saving an elder's YouTube search keyword per
 * upload-content category. Each endpoint comes in two forms: a suspend form that returns a
 * Response for coroutine callers, and a Call form that the caller must execute or enqueue itself.
 * Instances are built by the companion's create from an already configured Retrofit.
 */
package com.gartenex.dinsowmini.lib.api.elders.config

import com.gartenex.dinsowmini.lib.api.elders.config.data.GetYouTubeSearchKeywordOfContentRes
import com.gartenex.dinsowmini.lib.api.elders.config.data.UploadYouTubeSearchKeywordRes

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EldersConfigApi {

    /**
     * Both path values are nullable here, but Retrofit rejects a null path parameter with an
     * IllegalArgumentException when it builds the request.
     */
    @GET("/api/v2/elders/{elderUserId}/configs/youtube-search-keyword/upload-content-category/{categoryId}")
    suspend fun getYouTubeSearchKeywordOfContent(
        @Path("elderUserId") elderUserId: String?,
        @Path("categoryId") categoryId: String?,
    ): Response<GetYouTubeSearchKeywordOfContentRes>

    @GET("/api/v2/elders/{elderUserId}/configs/youtube-search-keyword/upload-content-category/{categoryId}")
    fun getYouTubeSearchKeywordOfContentCallback(
        @Path("elderUserId") elderUserId: String?,
        @Path("categoryId") categoryId: String?,
    ): Call<GetYouTubeSearchKeywordOfContentRes>

    /**
     * This URL stops at the collection path with no category id, and the RequestBody is sent
     * exactly as given, with no converter applied.
     */
    @POST("/api/v2/elders/{elderUserId}/configs/youtube-search-keyword/upload-content-category")
    suspend fun uploadYouTubeSearchKeywordOfContent(
        @Path("elderUserId") elderUserId: String?,
        @Body requestBody: RequestBody
    ): Response<UploadYouTubeSearchKeywordRes>

    @POST("/api/v2/elders/{elderUserId}/configs/youtube-search-keyword/upload-content-category")
    fun uploadYouTubeSearchKeywordOfContentCallback(
        @Path("elderUserId") elderUserId: String?,
        @Body requestBody: RequestBody
    ): Call<UploadYouTubeSearchKeywordRes>

    companion object {
        fun create(retrofit: Retrofit): EldersConfigApi {
            return retrofit.create(EldersConfigApi::class.java)
        }
    }

}
