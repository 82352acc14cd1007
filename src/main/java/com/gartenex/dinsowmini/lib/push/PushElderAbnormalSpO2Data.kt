package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Signs of life data of elderly body
 *
 */
class PushElderAbnormalSpO2Data: IPushData {

    @Expose(serialize = true, deserialize = true)
    @SerializedName("systolic")
    var systolic: Int = 0

    @Expose(serialize = true, deserialize = true)
    @SerializedName("diastolic")
    var diastolic: Int = 0

    @Expose(serialize = true, deserialize = true)
    @SerializedName("pulse")
    var pulse: Int = 0

    @Expose(serialize = true, deserialize = true)
    @SerializedName("oxygen")
    var oxygen: Double = 0.0

    @Expose(serialize = true, deserialize = true)
    @SerializedName("temperature")
    var temperature: Double = 0.0

    @Expose(serialize = true, deserialize = true)
    @SerializedName("elder_user_id")
    var elderUserId: String = ""

    /**
     * Display log
     *
     * @param logKey log prefix key
     */
    override fun log(logKey: String) {
        Logger.d("${logKey} elder-user-id: ${elderUserId}")
        Logger.d("${logKey} systolic: ${systolic}")
        Logger.d("${logKey} diastolic: ${diastolic}")
        Logger.d("${logKey} pulse: ${pulse}")
        Logger.d("${logKey} oxygen: ${oxygen}")
        Logger.d("${logKey} temperature: ${temperature}")
    }

    /**
     * Get data in JSON string format
     *
     * @return [String] Return data of signs of life of elderly body in JSON format
     */
    override fun toDataString(): String {
        // A plain Gson instance ignores @Expose, so every field is written, under its
        // @SerializedName key. For example
        // {"systolic":0,"diastolic":0,"pulse":0,"oxygen":0.0,"temperature":0.0,"elder_user_id":""}.
        val gson: Gson = Gson()
        return gson.toJson(this)
    }

    companion object {
        /**
         * Constructor from JSON string
         *
         * @param jsonString Push message data in JSON format
         * @return [PushElderAbnormalSpO2Data] Return data of signs of life of elderly body
         */
        @JvmStatic
        fun create(jsonString: String) : PushElderAbnormalSpO2Data {
            // Keys missing from the JSON keep their initialiser defaults (0, 0.0 or ""), because
            // the class has a no-argument constructor.
            val gson: Gson = Gson()
            return gson.fromJson(jsonString, PushElderAbnormalSpO2Data::class.java)
        }
    }
}
