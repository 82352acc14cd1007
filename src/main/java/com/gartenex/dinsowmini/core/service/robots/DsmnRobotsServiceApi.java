package com.gartenex.dinsowmini.core.service.robots;

import com.gartenex.dinsowmini.core.data.DsmnRobotInstalledSW;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit interface. The leading slash resolves the path from the host root, so any path in the
 * base URL is dropped.
 */
public interface DsmnRobotsServiceApi {

    /**
     * Request method and URL specified in the annotation
     *
     * @param vRobotSerialNo
     */
    @GET("/api/v1/robots/{robotSerialNo}/installedprogram")
    Call<DsmnRobotInstalledSW> getInstalledSoftware(@Path("robotSerialNo")String vRobotSerialNo);
}
