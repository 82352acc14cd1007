/*
 * Declares the Retrofit endpoints for push: two POSTs that take an already-serialized JSON body,
 * and one GET that looks up a user's notifications by the id in its path. The paths begin with
 * "/", so Retrofit resolves them against the host of the base URL and drops any path segment the
 * base URL has.
 */
package com.gartenex.dinsowmini.core.service.push;

import com.gartenex.dinsowmini.core.data.DsmnUserPushNotifications;
import com.gartenex.dinsowmini.core.service.push.res.DsmnPushRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Dinsow Mini Push Service Retrofit API Version 1.1
 * 
 */
public interface DsmnPushServiceApiV1d1 {

    @Headers( { "Content-Type: application/json" })
    @POST("/api/v1.1/push/token")
    public Call<DsmnPushRes> pushByToken(@Body RequestBody data);

    @Headers( { "Content-Type: application/json" })
    @POST("/api/v1.1/push/node")
    public Call<DsmnPushRes> pushByNode(@Body RequestBody data);

    /**
     * This lookup sits under /api/v1, while both POSTs use /api/v1.1. It sends no body and has no
     * Content-Type header.
     */
    @GET("/api/v1/push/users/{userId}")
    public Call<DsmnUserPushNotifications> getUserPushNotifications(@Path("userId") String userId);

}
