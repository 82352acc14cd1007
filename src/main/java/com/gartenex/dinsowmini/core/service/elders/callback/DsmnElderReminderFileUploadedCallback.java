package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminders;

/**
 * Receives the reminder with its uploaded file, tagged with the caller's request code.
 */
public interface DsmnElderReminderFileUploadedCallback {
    void onReminderFileUploaded(int requestCode, DsmnElderReminders elderReminders);
}
