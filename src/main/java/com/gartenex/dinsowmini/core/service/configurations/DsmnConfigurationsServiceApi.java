/*
 * Declares Retrofit GET endpoints that read server configuration: system configs by id or all at
 * once, sound lists and sound files, disclaimers, app versions and elder pronouns by language.
 * Each method returns a Call that the caller executes or enqueues. A converter turns the response
 * into the named data type, except for the sound file, which comes back as a raw body.
 */
package com.gartenex.dinsowmini.core.service.configurations;

import com.gartenex.dinsowmini.core.data.DsmnAppVersion;
import com.gartenex.dinsowmini.core.data.DsmnDisclaimerList;
import com.gartenex.dinsowmini.core.data.DsmnSoundType;
import com.gartenex.dinsowmini.core.data.DsmnSystemConfigList;
import com.gartenex.dinsowmini.core.service.configurations.res.GetElderPronounByLangRes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface DsmnConfigurationsServiceApi {

    /**
     * The leading slash makes each path resolve from the host root of the base URL, so any path
     * part of the base URL is dropped for every endpoint here.
     */
    @GET("/api/v1/configurations/{configId}")
    Call<DsmnSystemConfigList> getSystemConfig(@Path("configId") String configId);

    @GET("/api/v1/configurations")
    Call<DsmnSystemConfigList> getAllSystemConfigs();

    @GET("/api/v1/configurations/sound/{soundType}")
    Call<DsmnSoundType> getSoundList(@Path("soundType") String soundType);

    @Streaming()
    @GET("/api/v1/elders/sound/{soundType}/{soundId}/file/{lang}")
    Call<ResponseBody> downloadSoundFile(@Path("soundType") String soundType, @Path("soundId") String soundId,
                                         @Path("lang") String lang);

    @GET("/api/v1/configurations/disclaimer/{disclaimerType}/{lang}")
    Call<DsmnDisclaimerList> getDisclaimer(@Path("disclaimerType") String disclaimerType,
                                           @Path("lang") String lang);

    @GET("/api/v1/configurations/apps/{appType}/version")
    Call<DsmnAppVersion> getAppVersion(@Path("appType") String appType);

    @GET("/api/v1/configurations/pronoun/elderly/{lang}")
    Call<GetElderPronounByLangRes> getElderPronounByLang(@Path("lang") String lang);
}
