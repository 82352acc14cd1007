package com.gartenex.dinsowmini.core.service.servers;

import com.gartenex.dinsowmini.core.data.DsmnServer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Each argument fills one path segment. Retrofit rejects a null value and URL-encodes each one,
 * including any slash.
 */
public interface DsmnServersServiceApi {

    /**
     * Request method and URL specified in the annotation
     *
     * @param countryCode2Letters
     * @param vTimeZoneOffset
     * @param vServerAuthData
     */
    @GET("/api/v1/servers/{countryCode2Letters}/{timeZoneOffset}/{serverAuthData}")
    Call<DsmnServer> getNearestServer(@Path("countryCode2Letters")String countryCode2Letters,
                                      @Path("timeZoneOffset")String vTimeZoneOffset,
                                      @Path("serverAuthData")String vServerAuthData);
}
