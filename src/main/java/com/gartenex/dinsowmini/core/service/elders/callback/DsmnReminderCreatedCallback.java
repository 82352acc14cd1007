package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

/**
 * Receives the created reminder, tagged with the caller's request code.
 */
public interface DsmnReminderCreatedCallback {
    void onReminderCreated(int requestCode, DsmnElderReminders elderReminders);
}
