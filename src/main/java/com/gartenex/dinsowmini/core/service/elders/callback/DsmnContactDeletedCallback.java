package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactBriefData;

/**
 * Receives the deleted contact, tagged with the caller's request code.
 */
public interface DsmnContactDeletedCallback {
    void onContactDeleted(int requestCode, DsmnContactBriefData contactBriefData);
}
