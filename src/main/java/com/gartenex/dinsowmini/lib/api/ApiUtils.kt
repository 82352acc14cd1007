/*
 * Builds OkHttp clients and Retrofit instances for the API, and turns request objects into JSON.
 * createHttpClient makes a client with a 10 MiB disk cache. The two header variants derive a new
 * client from it through newBuilder, so they share its cache and connection pool. Each adds an
 * interceptor that stamps app and device headers plus either a bearer token or the legacy
 * access-token pair. createRequestBody and createJsonString serialize only @Expose-annotated
 * fields.
 */
package com.gartenex.dinsowmini.lib.api

import android.content.Context
import com.google.gson.GsonBuilder
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiUtils{

    companion object {
        @JvmStatic
        fun createRetrofit(httpClient: OkHttpClient, baseUrl: String): Retrofit {
            return  Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
        }

        @JvmStatic
        fun createRetrofitWithAuthHeader(
            httpClient: OkHttpClient,
            baseUrl: String,
            apiRequestHeader: ApiRequestHeader
        ): Retrofit {

            // The interceptor reads apiRequestHeader as each request is sent, so a token set after
            // this call is still used. header() replaces any same-named header that a service
            // method already set.
            val authedHttpClient = httpClient.newBuilder().addInterceptor { chain ->
                val original: Request = chain.request()
                val request: Request = original.newBuilder()
                    .header("dinsow-app-type", "Dinsow mini")
                    .header("dinsow-device", "android")
                    .header("dinsow-sw-version", apiRequestHeader.appVersion)
                    .header("authorization", "Bearer " + apiRequestHeader.token)
                    .build()

                chain.proceed(request)
            }.build()

            return  Retrofit.Builder()
                .client(authedHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
        }

        @JvmStatic
        fun createRetrofitWithLegacyHeader(
            httpClient: OkHttpClient,
            baseUrl: String,
            apiRequestHeader: ApiRequestHeader
        ): Retrofit {

            // Same as the auth variant, but identifies the caller with extUserId and extUserType
            // instead of an authorization header.
            val authedHttpClient = httpClient.newBuilder().addInterceptor { chain ->
                val original: Request = chain.request()
                val request: Request = original.newBuilder()
                    .header("dinsow-app-type", "Dinsow mini")
                    .header("dinsow-device", "android")
                    .header("dinsow-sw-version", apiRequestHeader.appVersion)
                    .header("dinsow-access-token", apiRequestHeader.extUserId)
                    .header("dinsow-token-type", apiRequestHeader.extUserType)
                    .build()

                chain.proceed(request)
            }.build()

            return  Retrofit.Builder()
                .client(authedHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
        }

        @JvmStatic
        fun createRequestBody(reqObj: Any): RequestBody {
            // Only fields marked @Expose are written; an object with none of them becomes {}.
            val jsonStr = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(reqObj)
            return jsonStr.toRequestBody(ApiRequestHeader.HTTP_MEDIA_TYPE_JSON.toMediaTypeOrNull())
        }

        @JvmStatic
        fun createJsonString(obj: Any): String {
            // Uses the same serialization as createRequestBody, returned as a string; a new Gson
            // is built on each call.
            return GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(obj)
        }

        @JvmStatic
        fun createHttpClient(context: Context): OkHttpClient {
            // 10 * 1024 * 1024 = 10,485,760 bytes, the most the response cache may hold in the app
            // cache directory.
            val cacheSize = 10 * 1024 * 1024L
            val cache = Cache(context.cacheDir, cacheSize)
            return OkHttpClient.Builder().apply {
                cache(cache)
            }.build()
        }
    }
}
