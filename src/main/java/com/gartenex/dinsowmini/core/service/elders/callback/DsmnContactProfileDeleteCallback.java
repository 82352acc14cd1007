package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactUploadProfileImage;

/**
 * Receives the removed contact profile image, tagged with the caller's request code.
 */
public interface DsmnContactProfileDeleteCallback {
    void onContactProfileImageDeleted(int requestCode, DsmnContactUploadProfileImage profileImage);
}
