/*
 * Gson-mapped payload naming a monitor user id and a role, both sent as plain strings.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestUserToMonitorElderReq {
  @SerializedName("monitor_user_id")
  @Expose
  var monitorUserId: String = ""

  @SerializedName("role")
  @Expose
  var role: String = ""
}
