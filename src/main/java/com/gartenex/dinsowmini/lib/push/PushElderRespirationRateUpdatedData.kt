/*
 * Payload of the respiration update push, mapped by Gson from snake_case keys. It adds
 * respiration_heart_rate to the fields of the cannot-detect payload. Keys absent from the JSON
 * keep their Kotlin defaults of 0 or an empty string. log prints each field under the given key,
 * and toDataString turns it back into JSON.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class PushElderRespirationRateUpdatedData : IPushData {
    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderRespirationRateUpdatedData? {
            return Gson().fromJson(jsonString, PushElderRespirationRateUpdatedData::class.java)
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
        return Gson().toJson(this)
    }
}
