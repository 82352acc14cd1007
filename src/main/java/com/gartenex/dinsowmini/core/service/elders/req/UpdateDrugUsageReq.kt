/*
 * Gson-mapped payload of one field name and value pair, where the value is always sent as a
 * string.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateDrugUsageReq {
  @SerializedName("fieldname")
  @Expose
  var fieldname: String = ""

  @SerializedName("fieldvalue")
  @Expose
  var fieldvalue: String = ""
}
