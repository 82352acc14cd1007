/*
 * Holds the payload of a robot turn-off push, read from and written back to JSON with Gson.
 * Because Gson fills a no-arg instance, a missing confirmed_by_user stays true and a missing
 * robot_serial_no stays empty.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushRobotTurnOffData: IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    var robotSerialNo: String = ""

    @SerializedName("confirmed_by_user")
    @Expose
    var confirmedByUser: Boolean = true


    companion object {
        @JvmStatic
        fun create(_jsonString: String): PushRobotTurnOffData? {
            return Gson().fromJson(_jsonString, PushRobotTurnOffData::class.java)
        }
    }

    override fun toDataString(): String {
        // Plain Gson() ignores @Expose, so every non-transient field is written.
        return Gson().toJson(this)
    }
    
    override fun log(logKey: String) {
        Logger.d("${logKey} robot-serial-no.: ${robotSerialNo}")
        Logger.d("${logKey} confirmed-by-user: ${confirmedByUser}")
    }
}
