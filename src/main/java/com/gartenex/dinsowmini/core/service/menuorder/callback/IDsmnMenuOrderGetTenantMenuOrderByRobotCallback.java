package com.gartenex.dinsowmini.core.service.menuorder.callback;

import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderGetTenantMenuOrderRes;

/**
 * Implementations receive the request code back, so several pending requests can share one
 * implementation and still be told apart.
 */
public interface IDsmnMenuOrderGetTenantMenuOrderByRobotCallback {
    /**
     * call service to get data successful
     * @param requestCode identity code of request
     * @param callbackData response data
     */
    void onGetTenantMenuOrderByRobot(int requestCode, DsmnMenuOrderGetTenantMenuOrderRes callbackData);
}
