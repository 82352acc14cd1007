/*
 * Holds the measurement payload of an abnormal vital-sign push; create builds it from JSON with
 * Gson, and toDataString writes it back as the notification detail stored by
 * PushElderAbnormalBloodPressure.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderAbnormalBloodPressureData: IPushData {
    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderAbnormalBloodPressureData? {
            val gson = Gson()
            // Gson fills fields from the snake_case keys and leaves absent ones at their defaults,
            // e.g. a payload with only systolic 150 gives diastolic 0 and an empty elderUserId.
            return gson.fromJson(jsonString, PushElderAbnormalBloodPressureData::class.java)
        }
    }

    @SerializedName("elder_user_id")
    @Expose
    var elderUserId: String = ""

    @SerializedName("systolic")
    @Expose
    var systolic: Int = 0

    @SerializedName("diastolic")
    @Expose
    var diastolic: Int = 0

    @SerializedName("pulse")
    @Expose
    var pulse: Int = 0

    @SerializedName("oxygen")
    @Expose
    var oxygen: Double = 0.0

    @SerializedName("temperature")
    @Expose
    var temperature: Double = 0.0

    override fun log(logKey: String) {
        Logger.d("${logKey} elder-user-id: ${this.elderUserId}")
        Logger.d("${logKey} systolic: ${this.systolic}")
        Logger.d("${logKey} diastolic: ${this.diastolic}")
        Logger.d("${logKey} pulse: ${this.pulse}")
        Logger.d("${logKey} oxygen: ${this.oxygen}")
        Logger.d("${logKey} temperature: ${this.temperature}")
    }

    override fun toDataString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
