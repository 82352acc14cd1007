/*
 * Holds the payload of the elder tracking-status push. It is parsed from JSON with Gson and can be
 * written back to JSON or to the debug log.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderTrackingStatusUpdatedData : IPushData
{
    companion object
    {
        // Codes for the track_status field. A payload that omits the key keeps the default 0,
        // which equals STATUS_NOT_TRACK.
        const val STATUS_NOT_TRACK = 0
        const val STATUS_FINDING = 1
        const val STATUS_HUMAN_DETECTED = 2
        const val STATUS_HUMAN_IS_TRACKING = 3

        @JvmStatic
        fun create(jsonString: String): PushElderTrackingStatusUpdatedData?
        {
            val gson = Gson()
            // Gson builds the object through the class's no-argument constructor, so keys absent
            // from the JSON keep the defaults declared below.
            return gson.fromJson(jsonString, PushElderTrackingStatusUpdatedData::class.java)
        }
    }

    @Expose
    @SerializedName("elder_user_id")
    var elderUserId : String = ""

    @Expose
    @SerializedName("track_status_dt")
    var trackStatusDt : String = ""

    @Expose
    @SerializedName("track_status")
    var trackStatus : Int = 0

    override fun log(logKey: String)
    {
        Logger.d("${logKey} elder-user-id: ${elderUserId}")
        Logger.d("${logKey} track-status-dt: ${trackStatusDt}")
        Logger.d("${logKey} track-status: ${trackStatus}")
    }

    override fun toDataString(): String
    {
        val gson = Gson()
        // Serializes with the SerializedName keys, e.g.
        // {"elder_user_id":"e1","track_status_dt":"…","track_status":2}.
        return gson.toJson(this)
    }
}
