/*
 * Gson-mapped payload holding only a robot serial number, sent as "robot_serial_no".
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MapElderWithRobotReq {
  @SerializedName("robot_serial_no")
  @Expose
  var robotSerialNo: String = ""
}
