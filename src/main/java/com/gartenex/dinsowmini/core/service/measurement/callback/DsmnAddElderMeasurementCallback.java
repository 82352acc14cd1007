/*
 * Callback that receives the result of a successful add-measurement call, tagged with the request
 * code.
 */
package com.gartenex.dinsowmini.core.service.measurement.callback;

import com.gartenex.dinsowmini.core.service.measurement.res.DsmnAddElderMeasurementRes;

public interface DsmnAddElderMeasurementCallback {
    void onElderMeasurementAdded(int requestCode, DsmnAddElderMeasurementRes res);
}
