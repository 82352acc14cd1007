/*
 * Holds the payload of a monitor-line-cancelled push: the elder, the sending device and the user,
 * with no push-id list. Gson fills it from JSON in create and writes it back in toDataString,
 * using the @SerializedName keys. log writes each field to the debug log.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderMonitorLineCancelledData : IPushData {
    @Expose
    @SerializedName("elder_user_id")
    var elderUserId = ""

    @Expose
    @SerializedName("device_type")
    var deviceType = ""

    @Expose
    @SerializedName("device_manufacturer")
    var deviceManufacturer = ""

    @Expose
    @SerializedName("device_model")
    var deviceModel = ""

    @Expose
    @SerializedName("user_id")
    var userId = ""

    @Expose
    @SerializedName("user_name")
    var userName = ""

    @Expose
    @SerializedName("user_profile_image_url")
    var userProfileImageUrl = ""

    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderMonitorLineCancelledData? {
            // Fields whose keys are missing from the JSON keep their "" defaults. The nullable
            // return covers Gson yielding null instead of an object.
            return Gson().fromJson(
                jsonString,
                PushElderMonitorLineCancelledData::class.java
            )
        }
    }

    /**
     * Each field goes to its own debug line, prefixed with logKey, so all lines from one push can
     * be grouped.
     */
    override fun log(logKey: String) {
        Logger.d(logKey + " elder-user-id: " + elderUserId)
        Logger.d(logKey + " device-type: " + deviceType)
        Logger.d(logKey + " device-manufacturer: " + deviceManufacturer)
        Logger.d(logKey + " device-model: " + deviceModel)
        Logger.d(logKey + " user-id: " + userId)
        Logger.d(logKey + " user-name: " + userName)
        Logger.d(logKey + " user-profile-image-url: " + userProfileImageUrl)
    }

    override fun toDataString(): String {
        // Produces the same key layout that create reads. process stores this string as the
        // notification detail.
        return Gson().toJson(this)
    }
}
