package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;

/**
 * Receives the withdrawn monitor request, tagged with the caller's request code.
 */
public interface DsmnRequestMonitorUserDeletedCallback {
    void onRequestMonitorUserDeleted(int requestCode, DsmnElderDeletedMonitorUser deletedRequestMonitorUser);
}
