package com.gartenex.dinsowmini.activity.videocall

import com.gartenex.dinsowmini.core.Logger
import kotlinx.coroutines.delay

/**
 * Will auto hangup if connection take 60 seconds.
 */
internal suspend fun VideoCallActivity.callConnectionTimeout(logKey: String) {
    // 60,000 ms; cancelling this coroutine while it waits skips the hangup.
    delay(1 * 60 * 1000L)
    Logger.d("$logKey connection timeout.")
    viewModel.isSystemHangup = true
    close()
}
