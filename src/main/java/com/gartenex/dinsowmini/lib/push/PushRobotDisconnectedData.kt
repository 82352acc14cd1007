/*
 * Holds the robot-disconnected payload, a robot serial number and a reason. It is parsed from JSON
 * with Gson and written back to JSON for storage as notification detail.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushRobotDisconnectedData : IPushData
{
    companion object
    {
        @JvmStatic
        fun create(jsonString: String): PushRobotDisconnectedData?
        {
            val gson = Gson()
            // Keys absent from the JSON keep the empty-string defaults, since Gson uses the
            // no-argument constructor.
            return gson.fromJson(jsonString, PushRobotDisconnectedData::class.java)
        }
    }

    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo : String = ""

    @Expose
    @SerializedName("reason")
    var reason : String = ""

    override fun log(logKey: String)
    {
        Logger.d("${logKey} robot-serial-no.: ${robotSerialNo}")
        Logger.d("${logKey} reason: ${reason}")
    }

    override fun toDataString(): String
    {
        // PushRobotDisconnected stores this output as the notification's detail text.
        val gson = Gson()
        return gson.toJson(this)
    }
}
