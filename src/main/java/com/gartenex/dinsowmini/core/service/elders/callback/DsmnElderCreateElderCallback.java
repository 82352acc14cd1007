package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the created elder, tagged with the caller's request code.
 */
public interface DsmnElderCreateElderCallback {
    void onCreateElder(int requestCode, DsmnElder elder);
}
