/*
 * Retrofit description of the three users-service calls under the /api/v1.1 prefix, kept apart
 * from the version 1 interface. DsmnUsersServiceV1d1 creates it from a Retrofit client and
 * enqueues the Calls it returns.
 */
package com.gartenex.dinsowmini.core.service.users;

import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.data.DsmnUserSetupRobotOwnerResult;
import com.gartenex.dinsowmini.core.service.users.res.DsmnUsersDeleteUserRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Users service, version 1.1.
 */
public interface DsmnUsersServiceApiV1d1 {

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1.1/users")
    Call<DsmnUser> createUser(@Body RequestBody body);

    /**
     * DsmnUsersDeleteUserRes declares no field, so a caller learns the outcome from the HTTP
     * status alone.
     */
    @DELETE("/api/v1.1/users/{userId}")
    Call<DsmnUsersDeleteUserRes> deleteUser(@Path("userId") String userId);

    @Headers({"Content-Type: application/json"})
    @POST("/api/v1.1/users/{userId}/robots")
    Call<DsmnUserSetupRobotOwnerResult> setupRobotOwner(@Path("userId") String userId, @Body RequestBody body);
}
