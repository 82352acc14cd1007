package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnRequestUserToMonitorElder;

/**
 * Receives the sent monitor request, tagged with the caller's request code.
 */
public interface DsmnRequestUserToMonitorElderCallback {
    void onRequestUserToMonitorElder(int requestCode, DsmnRequestUserToMonitorElder request);
}
