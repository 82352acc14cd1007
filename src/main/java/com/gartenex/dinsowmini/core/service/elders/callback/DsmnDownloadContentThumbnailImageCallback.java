package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved content thumbnail, tagged with the caller's request code.
 */
public interface DsmnDownloadContentThumbnailImageCallback {
    void onContentThumbnailImageDownloaded(int requestCode, String elderUserId, String fileId, String thumbnailFilePath);
}
