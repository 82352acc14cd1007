package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnSearchedElder;

/**
 * Receives the elders found, tagged with the caller's request code.
 */
public interface DsmnElderSearchCallback {
    void onSearchedElder(int requestCode, DsmnSearchedElder searchedElder);
}
