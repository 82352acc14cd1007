/*
 * Maps each video-call state to the integer code sent in requests.
 */
package com.gartenex.dinsowmini.lib.api.elders.status.data

enum class VideoCallStatus(val rawValue: Int) {
    NOT_SET(0),
    CALL_CONNECTED(1),
    CALL_DISCONNECTED(2)
}
