package com.gartenex.dinsowmini;

import android.util.Log;

import androidx.annotation.NonNull;

import timber.log.Timber;

/**
 * The Timber tree the app plants: info, warnings and errors go to the system log, verbose and
 * debug lines are dropped.
 */
public class ReleaseTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        if (priority < Log.INFO) {
            return;
        }
        // Timber has already appended the throwable's stack trace to message.
        Log.println(priority, tag != null ? tag : "dinsowmini", message);
    }
}
