/*
 * Holds the payload of a no-movement time-limit push, read from and written back to JSON with
 * Gson, and logs each field under the caller's key.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderNoMovementExceedTimeData: IPushData {
    companion object {
        const val EXCEED_TYPE_NOT_SET = 0
        const val EXCEED_TYPE_2_MINUTES = 1
        const val EXCEED_TYPE_2_HOURS = 2

        @JvmStatic
        fun create(jsonString: String): PushElderNoMovementExceedTimeData? {
            // A missing exceed_time_type leaves exceedType at EXCEED_TYPE_NOT_SET (0), which the
            // push's caption choice treats like the two-hour case.
            return Gson().fromJson(jsonString, PushElderNoMovementExceedTimeData::class.java)
        }
    }

    @Expose
    @SerializedName("exceed_time_type")
    var exceedType: Int = EXCEED_TYPE_NOT_SET

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose
    @SerializedName("exceed_dt")
    var exceedDt: String = ""

    override fun log(logKey: String) {
        Logger.d("$logKey elder-user-id: $elderUserId")
        Logger.d("$logKey exceed-dt: $exceedDt")
        Logger.d("$logKey exceed-type: $exceedType")
    }

    override fun toDataString(): String {
        // PushElderNoMovementExceedTime.process stores this output as the notification's detail.
        return Gson().toJson(this)
    }
}
