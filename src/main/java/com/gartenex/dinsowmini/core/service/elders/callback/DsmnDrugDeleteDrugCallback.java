package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderUploadDrugImage;

/**
 * Receives the deleted drug, tagged with the caller's request code.
 */
public interface DsmnDrugDeleteDrugCallback {
    void onDeleteDrug(int requestCode, DsmnElderUploadDrugImage deleteResult);
}
