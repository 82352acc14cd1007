/*
 * Waits 3.5 seconds, then hangs up the call.
 */
package com.gartenex.dinsowmini.activity.videocall

import kotlinx.coroutines.delay

internal suspend fun VideoCallActivity.hangupAfterDelay() {
    delay(3500L)
    hangupCall()
}
