package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderDrugUsage;

/**
 * Receives the elder's drug usage, tagged with the caller's request code.
 */
public interface DsmnDrugGetDrugUsageCallback {
    void onGetDrugUsage(int requestCode, DsmnElderDrugUsage drugUsage);
}
