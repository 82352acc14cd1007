package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;

/**
 * Receives one drug, tagged with the caller's request code.
 */
public interface DsmnDrugGetDrugCallback {
    void onGetDrug(int requestCode, DsmnElderDrugUsage drugUsage);
}
