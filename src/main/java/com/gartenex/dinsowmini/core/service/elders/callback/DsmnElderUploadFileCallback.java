package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadFile;

/**
 * Receives the uploaded content file, tagged with the caller's request code. position is the
 * file's index in the caller's list; fileType is "1" image, "2" video or "3" audio.
 */
public interface DsmnElderUploadFileCallback {
    void onElderUploadedFile(int requestCode, int position, String fileType, DsmnElderUploadFile uploadFile);
}
