/*
 * Gson-mapped payload of a contact's seq, name and telephone; fields left unset are serialized as
 * 0 or an empty string.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateContactReq {
  @SerializedName("seq")
  @Expose
  var seq: Int = 0

  @SerializedName("contact_name")
  @Expose
  var contactName: String = ""

  @SerializedName("telephone")
  @Expose
  var telephone: String = ""
}
