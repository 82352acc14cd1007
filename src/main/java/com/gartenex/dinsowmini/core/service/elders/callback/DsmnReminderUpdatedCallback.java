package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

/**
 * Receives the updated reminder, tagged with the caller's request code.
 */
public interface DsmnReminderUpdatedCallback {
    void onReminderUpdated(int requestCode, DsmnElderReminders elderReminders);
}
