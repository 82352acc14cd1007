package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;

/**
 * Receives the added YouTube link, tagged with the caller's request code.
 */
public interface DsmnElderUploadYouTubeCallback {
    void onElderUploadYouTubeLink(int requestCode, DsmnElderUploadFile uploadFile);
}
