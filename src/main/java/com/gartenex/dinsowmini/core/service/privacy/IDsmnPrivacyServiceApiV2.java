package com.gartenex.dinsowmini.core.service.privacy;

import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyCheckUserAcceptanceRes;
import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyGetLatestVersionDataRes;
import com.gartenex.dinsowmini.core.service.privacy.res.DsmnPrivacyUserAcceptanceRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 隱私權政策
 */

public interface IDsmnPrivacyServiceApiV2 {
    /**
     * 使用者現在是否同意最新版本的隱私權政策
     * @param userId 使用者代號
     * @return 回傳結果
     */
    @GET("/api/v2/privacy/latest/accept/{userId}")
    Call<DsmnPrivacyCheckUserAcceptanceRes> checkUserAcceptLatestPrivacyPolicy(@Path("userId") String userId);

    /**
     * 同意隱私權政策
     * @param version 隱私權政策版本號
     * @param lang 語系
     * @param req req post data
     * @return 回傳結果
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/privacy/{version}/accept/{lang}")
    Call<DsmnPrivacyUserAcceptanceRes> userAcceptPrivacyPolicy(
            @Path("version") String version, @Path("lang") String lang, @Body RequestBody req);

    /**
     * 取得最新的底家隱私權政策版本資訊
     * @return 回傳結果
     */
    @GET("/api/v2/privacy/latest/owner")
    Call<DsmnPrivacyGetLatestVersionDataRes> getLatestOwnerPolicyVersionData();

    /**
     * 同意底家的隱私權政策
     * @param version 隱私權政策版本號
     * @param lang 語系
     * @param req req post data
     * @return 回傳結果
     */
    @Headers("Content-Type: application/json")
    @POST("/api/v2/privacy/{version}/accept/{lang}/owner")
    Call<DsmnPrivacyUserAcceptanceRes> userAcceptOwnerPrivacyPolicy(
            @Path("version") String version, @Path("lang") String lang, @Body RequestBody req);

}
