/*
 * Gson-mapped payload whose isEnabled property is an integer sent as "enable_flag", not a Boolean,
 * together with a reminder time string.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateReminderEnabledReq {
  @SerializedName("enable_flag")
  @Expose
  var isEnabled: Int = 0

  @SerializedName("reminder_time")
  @Expose
  var reminderTime: String = ""
}
