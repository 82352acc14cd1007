package com.gartenex.dinsowmini.core.service.elders.callback;

import com.gartenex.dinsowmini.core.data.DsmnElderReminderUpdate;

/**
 * Receives the reminder's new enabled state, tagged with the caller's request code.
 */
public interface DsmnReminderEnabledUpdatedCallback {
    void onReminderEnabledUpdated(int requestCode, DsmnElderReminderUpdate reminderUpdate);
}
