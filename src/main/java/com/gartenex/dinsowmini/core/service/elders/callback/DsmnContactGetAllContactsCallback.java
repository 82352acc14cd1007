package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnContactList;

/**
 * Receives the elder's contacts, tagged with the caller's request code.
 */
public interface DsmnContactGetAllContactsCallback {
    void onGetAllContact(int requestCode, DsmnContactList contactList);
}
