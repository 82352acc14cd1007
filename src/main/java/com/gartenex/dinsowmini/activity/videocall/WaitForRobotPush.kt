/*
 * Waits half a second, then places the call through makeCall.
 */
package com.gartenex.dinsowmini.activity.videocall

import kotlinx.coroutines.delay

internal suspend fun VideoCallActivity.waitForRobotPush() {
    delay(500L)
    makeCall()
}
