/*
 * Holds one respiration measurement as Gson maps it from JSON. Each field keeps its zero or
 * empty-string default when its key is missing from the response.
 */
package com.gartenex.dinsowmini.lib.api.elders.measurement.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRespirationRateRes {
    @SerializedName("respiration_heart_rate")
    @Expose
    var respirationHeartRate: Int = 0
        get
        set(value) { field = value }
    @SerializedName("respiration_rate")
    @Expose
    var respirationRate: Int = 0
        get
        set(value) { field = value }
    @SerializedName("elder_user_id")
    @Expose
    var elderUserId: String = ""
        get
        set(value) { field = value }
    /**
     * Kept as the raw string from the response, and nothing here parses it as a date.
     */
    @SerializedName("respiration_measured_dt")
    @Expose
    var measuredDt: String = ""
        get
        set(value) { field = value }
}
