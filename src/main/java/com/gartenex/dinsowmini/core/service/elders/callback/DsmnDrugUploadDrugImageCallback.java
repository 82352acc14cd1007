package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;

/**
 * Receives the uploaded drug image, tagged with the caller's request code.
 */
public interface DsmnDrugUploadDrugImageCallback {
    void onUploadDrugImage(int requestCode, DsmnElderUploadDrugImage uploadDrugImage);
}
