package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderMeasurementList;

/**
 * Receives the elder's measurements, tagged with the caller's request code.
 */
public interface DsmnEldersMeasurementGetMeasurementListCallback {
    void onGetElderMeasurementList(int requestCode, DsmnElderMeasurementList measurementList);
}
