/*
 * Gson request model with status, user id, robot serial number and reason, each written under the
 * snake_case JSON key in its SerializedName annotation.
 */
package com.gartenex.dinsowmini.lib.api.videocall.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoCallUserReadyForAcceptVideoCallReq {
    @Expose
    @SerializedName("status")
    var status = 0

    @Expose
    @SerializedName("user_id")
    var userId = ""

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo = ""

    @Expose
    @SerializedName("reason")
    var reason = ""
}
