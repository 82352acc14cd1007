package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminderDeletedData;

/**
 * Receives the deleted reminder, tagged with the caller's request code.
 */
public interface DsmnReminderDeletedCallback {
    void onReminderDeleted(int requestCode, DsmnElderReminderDeletedData deletedData);
}
