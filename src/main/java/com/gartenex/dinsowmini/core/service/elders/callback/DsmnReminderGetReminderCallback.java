package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

/**
 * Receives one reminder, tagged with the caller's request code.
 */
public interface DsmnReminderGetReminderCallback {
    void onGetReminder(int requestCode, DsmnElderReminders elderReminders);
}
