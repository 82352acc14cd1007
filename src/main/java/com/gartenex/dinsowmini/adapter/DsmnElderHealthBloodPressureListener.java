/*
 * Callback the blood-pressure list adapter uses to ask its host for more readings.
 */
package com.gartenex.dinsowmini.adapter;

public interface DsmnElderHealthBloodPressureListener {

    void onLoadMoreElderHealthBloodPressureResult();
}
