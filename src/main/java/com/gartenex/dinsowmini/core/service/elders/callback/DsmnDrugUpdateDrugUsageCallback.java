package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderPartialUpdate;

/**
 * Receives the changed drug-usage field, tagged with the caller's request code.
 */
public interface DsmnDrugUpdateDrugUsageCallback {
    void onUpdateDrugUsage(int requestCode, DsmnElderPartialUpdate partialUpdate);
}
