package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;

/**
 * Receives the updated drug, tagged with the caller's request code.
 */
public interface DsmnDrugUpdateDrugCallback {
    void onUpdateDrug(int requestCode, DsmnElderDrugUsage drugUsage);
}
