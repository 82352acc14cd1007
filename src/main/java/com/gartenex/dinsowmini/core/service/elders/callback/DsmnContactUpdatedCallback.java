package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactList;

/**
 * Receives the updated contact, tagged with the caller's request code.
 */
public interface DsmnContactUpdatedCallback {
    void onContactUpdated(int requestCode, DsmnContactList contactList);
}
