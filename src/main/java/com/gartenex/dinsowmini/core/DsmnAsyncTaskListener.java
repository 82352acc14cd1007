package com.gartenex.dinsowmini.core;

/**
 * Receives the result of one of the app's async tasks; the result's request code tells which
 * kind of task produced it.
 */
public interface DsmnAsyncTaskListener {
    void onAsyncTaskResult(DsmnAsyncTaskResult taskResult);
}
