package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

/**
 * Receives the elder's reminders, tagged with the caller's request code.
 */
public interface DsmnReminderGetAllRemindersCallback {
    void onGetAllReminders(int requestCode, DsmnElderReminders elderReminders);
}
