package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;

/**
 * Receives the added drug, tagged with the caller's request code.
 */
public interface DsmnDrugAddDrugCallback {
    void onAddDrug(int requestCode, DsmnElderDrugUsage drugUsage);
}
