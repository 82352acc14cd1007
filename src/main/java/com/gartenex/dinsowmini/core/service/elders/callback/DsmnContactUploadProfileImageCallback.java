package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;

/**
 * Receives the uploaded contact profile image, tagged with the caller's request code.
 */
public interface DsmnContactUploadProfileImageCallback {
    void onUploadContactProfileImage(int requestCode, DsmnContactUploadProfileImage profileImage);
}
