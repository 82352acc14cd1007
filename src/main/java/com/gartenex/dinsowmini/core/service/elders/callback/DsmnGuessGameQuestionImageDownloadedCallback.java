package com.gartenex.dinsowmini.core.service.elders.callback;

/**
 * Receives the saved question image, tagged with the caller's request code.
 */
public interface DsmnGuessGameQuestionImageDownloadedCallback {
    void onGuessGameQuestionImageDownloaded(int requestCode, String elderUserId, String questionId, String questionImagePath);
}
