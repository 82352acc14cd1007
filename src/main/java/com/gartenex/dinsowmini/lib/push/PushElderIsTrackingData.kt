package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Push message data of re-setup (re-tracking) object of elderly children
 *
 */
class PushElderIsTrackingData: IPushData {
    @Expose(serialize = true, deserialize = true)
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    @Expose(serialize = true, deserialize = true)
    @SerializedName("track_status_dt")
    var trackStatusDt: String = ""

    @Expose(serialize = true, deserialize = true)
    @SerializedName("track_status")
    var trackStatus: Int = 0

    /**
     * Display log
     *
     * @param logKey log prefix key
     */
    override fun log(logKey: String) {
        Logger.d("${logKey} elder-user-id: ${elderUserId}")
        Logger.d("${logKey} track-status-dt: ${trackStatusDt}")
        Logger.d("${logKey} track-status: ${trackStatus}")
    }

    /**
     * Get data in JSON string format
     *
     * @return [String] Return tracking status data of the elderly in JSON format
     */
    override fun toDataString(): String {
        // A plain Gson instance ignores @Expose, so all three fields are written under their
        // @SerializedName keys.
        val gson: Gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Constructor from JSON string
         *
         * @param jsonString Push message data in JSON format
         * @return [PushElderIsTrackingData] Return tracking status data of the elderly
         */
        @JvmStatic
        fun create(jsonString: String) : PushElderIsTrackingData {
            // Keys missing from the JSON leave the defaults: "" for both strings and 0 for
            // trackStatus.
            val gson: Gson = Gson()
            return gson.fromJson(jsonString, PushElderIsTrackingData::class.java)
        }
    }
}
