/*
 * Holds the payload of an elder movement status push, read from and written back to JSON with
 * Gson, and logs each field under the caller's key.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderMovementStatusUpdatedData: IPushData {
    companion object {
        const val STATUS_NOT_SET = 0
        const val STATUS_NO_MOVEMENT = 1
        const val STATUS_MOVEMENT_DETECTED = 2

        @JvmStatic
        fun create(jsonString: String): PushElderMovementStatusUpdatedData? {
            // Gson builds the object through its no-argument constructor, so a missing key leaves
            // movementStatus at STATUS_NOT_SET (0) or a string empty.
            return Gson().fromJson(jsonString, PushElderMovementStatusUpdatedData::class.java)
        }
    }

    @Expose
    @SerializedName("movement_status")
    var movementStatus: Int = STATUS_NOT_SET

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose
    @SerializedName("movement_status_dt")
    var movementStatusDt: String = ""

    override fun log(logKey: String) {
        Logger.d("$logKey elder-user-id: $elderUserId")
        Logger.d("$logKey movement-status-dt: $movementStatusDt")
        Logger.d("$logKey movement-status: $movementStatus")
    }

    override fun toDataString(): String {
        // Uses the same serialized names that create reads, so the output can be parsed back by
        // create.
        return Gson().toJson(this)
    }
}
