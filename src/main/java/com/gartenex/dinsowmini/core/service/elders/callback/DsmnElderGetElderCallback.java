package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElder;

/**
 * Receives the elder, tagged with the caller's request code.
 */
public interface DsmnElderGetElderCallback {
    void onGetElder(int requestCode, DsmnElder elder);
}
