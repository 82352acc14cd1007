/*
 * Gson response model read from the user_id and robot_serial_no keys of the ready-call reply.
 */
package com.gartenex.dinsowmini.lib.api.videocall.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoCallUserReadyForAcceptVideoCallRes {
    @Expose
    @SerializedName("user_id")
    var userId = ""

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo = ""
}
