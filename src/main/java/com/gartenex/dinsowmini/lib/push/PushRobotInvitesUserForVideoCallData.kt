/*
 * Holds the payload of a robot video-call invitation push and maps it to and from snake_case JSON
 * keys with Gson, including the nested ejabberd settings. process reads the flag and the ids to
 * decide whether the call is shown.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.ILoggable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushRobotInvitesUserForVideoCallData: IPushData, ILoggable {
    companion object {
        /**
         * Create pushed data from json string.
         */
        fun create(jsonString: String): PushRobotInvitesUserForVideoCallData? {
            // A plain Gson() ignores @Expose, so every field is read. The no-argument constructor
            // runs first, so keys missing from the JSON keep the defaults below.
            return Gson().fromJson(jsonString, PushRobotInvitesUserForVideoCallData::class.java)
        }
    }

    /**
     * Defaults to false, so a payload without this key goes through the elder check in process.
     */
    @Expose
    @SerializedName("allow_other_robot_call")
    var allowOtherRobotCall: Boolean = false

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo: String = ""


    @Expose
    @SerializedName("robot_ejb_user_id")
    var robotEjbUserId: String = ""

    @Expose
    @SerializedName("ejabberd")
    var ejabberd: PushRobotInvitesUserForVideoCallDataEjabberd = PushRobotInvitesUserForVideoCallDataEjabberd()

    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    /**
     * Create pushed data string.
     */
    override fun toDataString(): String {
        // Writes every field, the nested ejabberd object included, under the same keys that create
        // reads.
        return Gson().toJson(this)
    }

    /**
     * Log all of available entity data.
     */
    override fun log(logKey: String) {
        Logger.d("${logKey} robot-serial-no.: ${robotSerialNo}")
        Logger.d("${logKey} robot-ejb-user-id: ${robotEjbUserId}")
        Logger.d("${logKey} user-id: ${userId}")
        Logger.d("${logKey} elder-user-id: ${elderUserId}")
        Logger.d("${logKey} ejabberd-server: ${ejabberd.server}")
        Logger.d("${logKey} ejabberd-port: ${ejabberd.port}")
        Logger.d("${logKey} ejabberd-node: ${ejabberd.nodeName}")
        Logger.d("${logKey} ejabberd-bosh: ${ejabberd.extBoshService}")
        Logger.d("${logKey} allow-other-robot-call: ${allowOtherRobotCall}")
    }
}
