package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the updated elder profile, tagged with the caller's request code.
 */
public interface DsmnElderUpdateElderProfileCallback {
    void onElderProfileUpdated(int requestCode, DsmnElder elder);
}
