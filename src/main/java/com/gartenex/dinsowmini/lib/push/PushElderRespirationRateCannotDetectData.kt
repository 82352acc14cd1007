/*
 * Holds the payload of the respiration push, mapped by Gson from its snake_case JSON keys. When a
 * key is absent, Gson leaves the Kotlin default in place (0 or an empty string). The push class
 * logs this payload and stores its toDataString JSON as the notification detail.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

class PushElderRespirationRateCannotDetectData : IPushData {
    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderRespirationRateCannotDetectData? {
            return Gson().fromJson(jsonString, PushElderRespirationRateCannotDetectData::class.java)
        }
    }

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
    }

    override fun toDataString(): String {
        // Fields marked @Expose serialize under the same snake_case keys they are read from, so
        // the output can be parsed again by create.
        return Gson().toJson(this)
    }
}
