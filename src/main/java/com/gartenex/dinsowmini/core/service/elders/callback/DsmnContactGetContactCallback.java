package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactList;

/**
 * Receives one contact, tagged with the caller's request code.
 */
public interface DsmnContactGetContactCallback {
    void onGetContact(int requestCode, DsmnContactList contactList);
}
