/*
 * Shows a long toast about denied permissions, then hangs up two seconds later while the toast is
 * still visible.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.widget.Toast
import kotlinx.coroutines.delay

internal suspend fun VideoCallActivity.permissionDeniedHangup() {
    Toast.makeText(this@permissionDeniedHangup, "Required permissions do not allow, cannot video call.", Toast.LENGTH_LONG).show()

    delay(2000L)
    hangupCall()
}
