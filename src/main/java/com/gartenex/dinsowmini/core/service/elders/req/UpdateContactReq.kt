/*
 * Gson-mapped payload with a contact name and telephone; unlike CreateContactReq it carries no
 * seq.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateContactReq {
  @SerializedName("contact_name")
  @Expose
  var contactName: String = ""

  @SerializedName("telephone")
  @Expose
  var telephone: String = ""
}
