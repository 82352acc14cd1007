/*
 * Robot status reply parsed by Gson: keys missing from the JSON keep these defaults, and the _dt
 * fields stay as unparsed strings.
 */
package com.gartenex.dinsowmini.lib.api.robots.status.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRobotOnlineStatusRes {
    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo: String = ""

    /**
     * -1 is kept when power_status is absent, so it marks no value rather than a state.
     */
    @Expose
    @SerializedName("power_status")
    var powerStatus: Int = -1

    @Expose
    @SerializedName("power_status_dt")
    var powerStatusDt: String = ""

    @Expose
    @SerializedName("battery_status_dt")
    var batteryStatusDt: String = ""

    @Expose
    @SerializedName("ebj_status")
    var ejbStatus: Int = -1

    @Expose
    @SerializedName("ejb_status_dt")
    var ejbStatusDt: String = ""

    /**
     * 0.0 is also the default, so a missing voltage looks the same as a real zero reading.
     */
    @Expose
    @SerializedName("battery_voltage")
    var batteryVoltage: Double = 0.0

    @Expose
    @SerializedName("battery_percent")
    var batteryPercent: Double = 0.0
}
