package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the elder with its monitor users, tagged with the caller's request code.
 */
public interface DsmnGetMonitorUserCallback {
    void onGetAllMonitorUsers(int requestCode, DsmnElder elder);
}
