package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadFileDownloaded;

/**
 * Receives the elder's content files, tagged with the caller's request code.
 */
public interface DsmnElderGetDownloadedFileCallback {
    void onElderGetDownloadedFile(int requestCode, DsmnElderUploadFileDownloaded downloadedFiles);
}
