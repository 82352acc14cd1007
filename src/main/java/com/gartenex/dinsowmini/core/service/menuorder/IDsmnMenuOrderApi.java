package com.gartenex.dinsowmini.core.service.menuorder;

import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderGetTenantMenuOrderRes;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * menu order interface of all api operations
 */

public interface IDsmnMenuOrderApi {
    /**
     * get tenant menu order by robot
     *
     * @param _robotSerialNo robot serial no
     * @return Call of DsmnMenuOrderGetTenantMenuOrderRes
     */
    @GET("/api/v2/menuorder/tenant/robots/{robotSerialNo}")
    Call<DsmnMenuOrderGetTenantMenuOrderRes> getTenantMenuOrderByRobot(@Path("robotSerialNo") String _robotSerialNo);

}
