package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDeletedMonitorUser;

/**
 * Receives the removed monitor user, tagged with the caller's request code.
 */
public interface DsmnMonitorUserDeletedCallback {
    void onMonitorUserDeleted(int requestCode, DsmnElderDeletedMonitorUser deletedMonitorUser);
}
