/*
 * Holds the values of an abnormal-respiration push and converts them between JSON and object form
 * with Gson, using the snake_case keys from the SerializedName annotations.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class PushElderAbnormalRespirationRateData() : IPushData {

    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderAbnormalRespirationRateData? {
            var pushObject: PushElderAbnormalRespirationRateData? = null
            val gson = Gson()
            // Keys missing from the JSON keep the defaults below, 0 or an empty string, because
            // the class has a no-arg constructor.
            pushObject = gson.fromJson(jsonString, PushElderAbnormalRespirationRateData::class.java)
            return pushObject
        }
    }

    @Expose
    @SerializedName("respiration_heart_rate")
    var respirationHeartRate: Int = 0

    @Expose
    @SerializedName("respiration_rate")
    var respirationRate: Int = 0

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose
    @SerializedName("respiration_measured_dt")
    var measuredDt: String = ""

    override fun log(logKey: String) {
        Logger.d("$logKey elder-user-id: $elderUserId")
        Logger.d("$logKey measured-dt: $measuredDt")
        Logger.d("$logKey respiration-rate: $respirationRate")
        Logger.d("$logKey heart-rate: $respirationHeartRate")
    }

    override fun toDataString(): String {
        // The output uses the same keys, for example {"respiration_rate":8,...}, and process
        // stores it as the notification detail.
        return Gson().toJson(this)
    }
}
