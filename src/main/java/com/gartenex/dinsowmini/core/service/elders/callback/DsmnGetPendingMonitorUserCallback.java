package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the elder with its pending monitor users, tagged with the caller's request code.
 */
public interface DsmnGetPendingMonitorUserCallback {
    void onGetAllPendingMonitorUsers(int requestCode, DsmnElder elder);
}
