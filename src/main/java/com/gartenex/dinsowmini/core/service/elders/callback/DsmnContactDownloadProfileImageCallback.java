package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved contact profile image, tagged with the caller's request code.
 */
public interface DsmnContactDownloadProfileImageCallback {
    void onDownloadContactProfileImage(int requestCode, String elderUserId, String contactId, String profileImagePath);
}
