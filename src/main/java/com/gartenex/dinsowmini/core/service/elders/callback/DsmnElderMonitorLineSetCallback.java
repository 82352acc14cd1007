package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderMonitorLine;

/**
 * Receives the saved monitor line, tagged with the caller's request code.
 */
public interface DsmnElderMonitorLineSetCallback {
    void onElderMonitorLineSet(int requestCode, DsmnElderMonitorLine monitorLine);
}
