/*
 * Gson-mapped payload for updating an elder profile: height and weight as doubles, and everything
 * else as strings. No field is nullable, so any field the caller leaves unset is still written to
 * the JSON with its default of 0.0 or an empty string, next to the fields it did set.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateElderProfileReq {
  /**
   * Height and weight are the only non-string fields, and each defaults to 0.0.
   */
  @SerializedName("height")
  @Expose
  var height: Double = 0.0

  @SerializedName("weight")
  @Expose
  var weight: Double = 0.0

  @SerializedName("name")
  @Expose
  var name: String = ""

  @SerializedName("sex")
  @Expose
  var sex: String = ""

  @SerializedName("birth_date")
  @Expose
  var birthDate: String = ""

  @SerializedName("home_phone")
  @Expose
  var homePhone: String = ""

  @SerializedName("address")
  @Expose
  var address: String = ""

  @SerializedName("medication_problem")
  @Expose
  var medicationProblem: String = ""

  @SerializedName("medication_allergy")
  @Expose
  var medicationAllergy: String = ""

  @SerializedName("map_coordinate")
  @Expose
  var mapCoordinate: String = ""

  @SerializedName("country_code")
  @Expose
  var countryCode: String = ""

  @SerializedName("hospital_phone")
  @Expose
  var hospitalPhone: String = ""

  @SerializedName("pronoun_id")
  @Expose
  var pronounId: String = ""

  @SerializedName("hn")
  @Expose
  var hn: String = ""
}
