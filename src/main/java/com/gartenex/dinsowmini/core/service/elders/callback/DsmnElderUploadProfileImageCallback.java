package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadProfileImage;

/**
 * Receives the uploaded elder profile image, tagged with the caller's request code.
 */
public interface DsmnElderUploadProfileImageCallback {
    void onUploadElderProfileImage(int requestCode, DsmnElderUploadProfileImage profileImage);
}
