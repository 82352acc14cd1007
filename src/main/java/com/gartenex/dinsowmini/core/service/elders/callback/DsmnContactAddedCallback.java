package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactList;

/**
 * Receives the added contact, tagged with the caller's request code.
 */
public interface DsmnContactAddedCallback {
    void onContactAdded(int requestCode, DsmnContactList contactList);
}
