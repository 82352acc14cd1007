package com.gartenex.webrtc

import android.app.Activity
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils

/**
 * Logs an exception nothing caught and closes the activity that set this handler. On the main
 * thread, whose loop has ended, it ends the process instead.
 */
class UnhandledExceptionHandler(private val activity: Activity) : Thread.UncaughtExceptionHandler {
    companion object {
        const val CLASSNAME = "UnhandledExceptionHandler"
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Logger.e("${LogUtils.formatLogKey(CLASSNAME, "uncaughtException")} thread ${thread.name}", throwable)
        if (thread === activity.mainLooper.thread) {
            android.os.Process.killProcess(android.os.Process.myPid())
        } else {
            activity.runOnUiThread { activity.finish() }
        }
    }
}
