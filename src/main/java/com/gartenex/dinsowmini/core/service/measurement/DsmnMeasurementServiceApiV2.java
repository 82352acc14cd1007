/*
 * Retrofit endpoint declarations for elder measurements: one POST that sends a JSON body built by
 * the caller, and one GET that reads a list bounded by start and end path segments.
 * DsmnMeasurementServiceV2 creates the implementation from a configured Retrofit and enqueues the
 * calls it returns.
 */
package com.gartenex.dinsowmini.core.service.measurement;

import com.gartenex.dinsowmini.core.service.measurement.res.DsmnAddElderMeasurementRes;
import com.gartenex.dinsowmini.core.service.measurement.res.DsmnGetElderMeasurementListRes;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DsmnMeasurementServiceApiV2 {
    @Headers("Content-Type: application/json")
    @POST("/api/v2/measurement/elders/{elderUserId}")
    Call<DsmnAddElderMeasurementRes> addElderMeasurement(@Path("elderUserId") String elderUserId,
                                                         @Body RequestBody body);

    /**
     * The three arguments fill the path segments in order, and the reply is parsed into
     * DsmnGetElderMeasurementListRes.
     */
    @GET("/api/v2/measurement/elders/{elderUserId}/{startDt}/{endDt}")
    @Headers("Content-Type: application/json")
    Call<DsmnGetElderMeasurementListRes> getElderMeasurementList(@Path("elderUserId") String elderUserId,
                                                                 @Path("startDt") String startDt,
                                                                 @Path("endDt") String endDt);
}
