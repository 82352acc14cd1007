package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderStroke;

/**
 * Receives the stroke results, tagged with the caller's request code.
 */
public interface DsmnElderHealthGetStrokeCallback {
    void onElderGetStrokeCallback(int requestCode, DsmnElderStroke stroke);
}
