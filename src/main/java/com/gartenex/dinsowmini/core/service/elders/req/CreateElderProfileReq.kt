/*
 * Gson-mapped payload for creating an elder profile tied to a robot serial number, with name, sex,
 * birth date, map coordinate, country code and address, all sent as strings that default to empty.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateElderProfileReq {
  @SerializedName("robot_serial_no")
  @Expose
  var robotSerialNo: String = ""

  @SerializedName("name")
  @Expose
  var name: String = ""

  @SerializedName("sex")
  @Expose
  var sex: String = ""

  @SerializedName("birth_date")
  @Expose
  var birthDate: String = ""

  @SerializedName("map_coordinate")
  @Expose
  var mapCoordinate: String = ""

  @SerializedName("country_code")
  @Expose
  var countryCode: String = ""

  @SerializedName("address")
  @Expose
  var address: String = ""

}
