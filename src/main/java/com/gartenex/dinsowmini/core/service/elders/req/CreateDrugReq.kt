/*
 * Gson-mapped payload for a drug and its schedule: integer fields named after meals, bedtime and
 * 4- and 6-hour intervals, two quantities as doubles, and name, start date and unit id as strings.
 * Every field is non-null with a zero or empty default, so unset values are still written to the
 * JSON.
 */
package com.gartenex.dinsowmini.core.service.elders.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateDrugReq {
  @SerializedName("before_sleep")
  @Expose
  var beforeSleep: Int = 0

  @SerializedName("breakfast")
  @Expose
  var breakfast: Int = 0

  @SerializedName("dinner")
  @Expose
  var dinner: Int = 0

  @SerializedName("every_4hours")
  @Expose
  var every4Hours: Int = 0

  @SerializedName("every_6hours")
  @Expose
  var every6Hours: Int = 0

  @SerializedName("lunch")
  @Expose
  var lunch: Int = 0

  @SerializedName("meal_usage")
  @Expose
  var mealUsage: Int = 0

  /**
   * Doubles let quantities carry fractions such as 0.5.
   */
  @SerializedName("take_quantity")
  @Expose
  var takeQuantity: Double = 0.0

  @SerializedName("take_start_meal")
  @Expose
  var takeStartMeal: Int = 0

  @SerializedName("total_quantity")
  @Expose
  var totalQuantity: Double = 0.0

  @SerializedName("drug_name")
  @Expose
  var drugName: String = ""

  @SerializedName("take_start_date")
  @Expose
  var takeStartDate: String = ""

  @SerializedName("drug_unit_id")
  @Expose
  var drugUnitId: String = ""
}
