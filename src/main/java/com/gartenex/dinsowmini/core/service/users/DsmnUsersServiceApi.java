/*
 * Retrofit interface in which each method describes one HTTP call to version 1 of the users
 * service. Retrofit builds the implementation at run time and puts each @Path argument into the
 * {name} placeholder of the same name. Every method returns a Call, and nothing is sent until the
 * caller enqueues or executes it. Bodies are passed as ready-made RequestBody objects, so these
 * methods do no conversion of their own on the way out. Replies are converted into the data class
 * named in each Call.
 */
package com.gartenex.dinsowmini.core.service.users;

import com.gartenex.dinsowmini.core.data.DsmnElderInvitation;
import com.gartenex.dinsowmini.core.data.DsmnExtUserReisteredData;
import com.gartenex.dinsowmini.core.data.DsmnMergeUser;
import com.gartenex.dinsowmini.core.data.DsmnMonitoredElderList;
import com.gartenex.dinsowmini.core.data.DsmnOwnedRobotList;
import com.gartenex.dinsowmini.core.data.DsmnPendingRequestMonitorElderList;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserLogout;
import com.gartenex.dinsowmini.core.data.DsmnUserMobileLogon;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersStopMonitorElderRes;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersUpdatePushTokenRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Users service, version 1. Auth data path segments are DsmnCrypto-encrypted UserUtils strings.
 */
public interface DsmnUsersServiceApi {

    @GET("/api/v1/users/registered/{extUserType}/{extUserId}")
    Call<DsmnExtUserReisteredData> checkExtUserIdAlreadyRegistered(@Path("extUserId") String extUserId, @Path("extUserType") String extUserType);

    @GET("/api/v1/users/{userId}")
    Call<DsmnUser> getUserDetail(@Path("userId") String userId);

    @GET("/api/v1/users/{userId}/monitor")
    Call<DsmnMonitoredElderList> getAllMonitoredElders(@Path("userId") String userId);

    @GET("/api/v1/users/{userId}/robots")
    Call<DsmnOwnedRobotList> getOwnedRobot(@Path("userId") String userId);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/users/{userId}/updateall")
    Call<DsmnUser> updateUserProfile(@Path("userId") String userId, @Body RequestBody body);

    @GET("/api/v1/users/search/email/{emailEnc}")
    Call<DsmnUser> searchUserByEmail(@Path("emailEnc") String emailEnc);

    @GET("/api/v1/users/{userId}/requestmonitor")
    Call<DsmnPendingRequestMonitorElderList> getAllPendingRequestMonitorElder(@Path("userId") String userId);

    /**
     * The same URL answers PUT to accept the request and DELETE (the next method) to reject it.
     * Only the HTTP verb tells the two apart.
     */
    @PUT("/api/v1/users/{userId}/requestmonitor/{elderUserId}")
    Call<DsmnElderInvitation> acceptToMonitorElder(@Path("userId") String userId, @Path("elderUserId") String elderUserId);

    @DELETE("/api/v1/users/{userId}/requestmonitor/{elderUserId}")
    Call<DsmnElderInvitation> rejectToMonitorElder(@Path("userId") String userId, @Path("elderUserId") String elderUserId);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1/users/merge")
    Call<DsmnMergeUser> mergeUser(@Body RequestBody body);

    /**
     * Logs this device on; a logon of the user on another device fails with DSMN9006.
     */
    @POST("/api/v1/users/{userId}/logon/{authDataEnc}")
    Call<DsmnUserMobileLogon> checkLogonDuplicate(@Path("userId") String userId, @Path("authDataEnc") String authDataEnc);

    /**
     * logout and forceLogout differ only in one path segment. Both take the same encrypted auth
     * data that checkLogonDuplicate sends.
     */
    @DELETE("/api/v1/users/{userId}/logout/{authDataEnc}")
    Call<DsmnUserLogout> logout(@Path("userId") String userId, @Path("authDataEnc") String authDataEnc);

    @DELETE("/api/v1/users/{userId}/forcelogout/{authDataEnc}")
    Call<DsmnUserLogout> forceLogout(@Path("userId") String userId, @Path("authDataEnc") String authDataEnc);

    @Headers({"Content-Type: application/json"})
    @PUT("/api/v1/users/{userId}/pushtoken")
    Call<DsmnUsersUpdatePushTokenRes> updatePushDeviceToken(@Path("userId") String userId, @Body RequestBody body);

    /**
     * isStop is 1 to stop monitoring the elder, 0 to keep it.
     */
    @PUT("/api/v1/users/{userId}/monitor/{elderUserId}/{isStop}")
    Call<DsmnUsersStopMonitorElderRes> stopMonitorElder(@Path("userId") String userId, @Path("elderUserId") String elderUserId, @Path("isStop") int isStop);
}
