/*
 * Carries a video-call state as its integer code. It starts at NOT_SET, which is 0, so an
 * untouched request reports no state.
 */
package com.gartenex.dinsowmini.lib.api.elders.status.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// /api/v2/elders/{elderUserId}/status/videocall
class ReportVideoCallStatusReq {
    /**
     * Any Int can be set, but only the VideoCallStatus codes name a state.
     */
    @SerializedName("call_status")
    @Expose
    var callStatus: Int = VideoCallStatus.NOT_SET.rawValue
        get
        set(value) { field = value }
}
