package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved drug image, tagged with the caller's request code.
 */
public interface DsmnDrugDownloadDrugImageCallback {
    void onDownloadDrugImage(int requestCode, String elderUserId, String drugId, String drugImagePath);
}
