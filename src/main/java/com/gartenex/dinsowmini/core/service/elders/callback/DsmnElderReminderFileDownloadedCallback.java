package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved reminder file, tagged with the caller's request code.
 */
public interface DsmnElderReminderFileDownloadedCallback {
    void onReminderFileDownloaded(int requestCode, String elderUserId, String reminderId, String savedFilePath);
}
