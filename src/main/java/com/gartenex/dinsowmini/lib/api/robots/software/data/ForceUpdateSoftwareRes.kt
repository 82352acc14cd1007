/*
 * Response body whose one field Gson fills from robot_serial_no; it stays empty when that key is
 * missing.
 */
package com.gartenex.dinsowmini.lib.api.robots.software.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForceUpdateSoftwareRes {
    @Expose
    @SerializedName("robot_serial_no")
    var robotSerialNo: String = ""
}
