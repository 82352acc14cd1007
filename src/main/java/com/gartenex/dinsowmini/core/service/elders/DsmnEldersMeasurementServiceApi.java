/*
 * Declares the one GET endpoint for elder measurements, which places all five arguments in the URL
 * path. Retrofit turns the int size and direction into decimal text.
 */
package com.gartenex.dinsowmini.core.service.elders;

import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DsmnEldersMeasurementServiceApi {

    @GET("/api/v1/elders/{elderUserId}/measurement/{measureType}/{requestSize}/{lastMeasuredDt}/{direction}")
    Call<DsmnElderMeasurementList> getMeasurementList(
            @Path("elderUserId") String elderUserId,
            @Path("measureType") String measureType,
            @Path("requestSize") int requestSize,
            @Path("lastMeasuredDt") String lastMeasuredDt,
            @Path("direction") int direction
    );

}
