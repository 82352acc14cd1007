/*
 * Gson-mapped payload of integer sizes (width, height, panel width, height and top), coordinates
 * x1, y1, x2 and y2, a setupType, and start and end times sent as strings.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SetMonitorLineReq {
  @SerializedName("height")
  @Expose
  var height: Int = 0

  @SerializedName("panel_height")
  @Expose
  var panelHeight: Int = 0

  @SerializedName("panel_top")
  @Expose
  var panelTop: Int = 0

  @SerializedName("panel_width")
  @Expose
  var panelWidth: Int = 0

  @SerializedName("setup_type")
  @Expose
  var setupType: Int = 0

  @SerializedName("width")
  @Expose
  var width: Int = 0

  /**
   * No unit or origin is fixed here for the four coordinates, and each one defaults to 0 when
   * unset.
   */
  @SerializedName("x1")
  @Expose
  var x1: Int = 0

  @SerializedName("x2")
  @Expose
  var x2: Int = 0

  @SerializedName("y1")
  @Expose
  var y1: Int = 0

  @SerializedName("y2")
  @Expose
  var y2: Int = 0

  @SerializedName("start_time")
  @Expose
  var startTime: String = ""

  @SerializedName("end_time")
  @Expose
  var endTime: String = ""
}
