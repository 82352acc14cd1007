package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved elder profile image, tagged with the caller's request code.
 */
public interface DsmnElderDownloadProfileImageCallback {
    void onDownloadElderProfileImage(int requestCode, String elderUserId, String profileImagePath);
}
