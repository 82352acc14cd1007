/*
 * Callback that receives the measurement list from a successful fetch, tagged with the request
 * code.
 */
package com.gartenex.dinsowmini.core.service.measurement.callback;

import com.gartenex.dinsowmini.core.service.measurement.res.DsmnGetElderMeasurementListRes;

public interface DsmnGetElderMeasurementListCallback {
    void onGetElderMeasurementList(int requestCode, DsmnGetElderMeasurementListRes res);
}
