/*
 * Holds the payload of an elder-verified push: the elder, the device that sent it, the user behind
 * it and a list of push ids. Gson fills it from JSON in create and writes it back to JSON in
 * toDataString, matching each field to the snake_case key named in its @SerializedName. log writes
 * every field to the debug log.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushElderIsVerifiedData : IPushData {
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

    /**
     * Read from the "pushids" key. It starts as an empty array, so log prints "[]" when no ids
     * were set.
     */
    @Expose
    @SerializedName("pushids")
    var pushIds = arrayOf<String>()

    companion object {
        @JvmStatic
        fun create(jsonString: String): PushElderIsVerifiedData? {
            // Gson builds the object through its no-argument constructor, so keys absent from the
            // JSON keep their "" or empty-array defaults. The return type is nullable because Gson
            // can yield null instead of an object.
            return Gson().fromJson(jsonString, PushElderIsVerifiedData::class.java)
        }
    }

    override fun log(logKey: String) {
        Logger.d(logKey + " elder-user-id: " + elderUserId)
        Logger.d(logKey + " device-type: " + deviceType)
        Logger.d(logKey + " device-manufacturer: " + deviceManufacturer)
        Logger.d(logKey + " device-model: " + deviceModel)
        Logger.d(logKey + " user-id: " + userId)
        Logger.d(logKey + " user-name: " + userName)
        Logger.d(logKey + " user-profile-image-url: $userProfileImageUrl")
        // contentToString prints the array contents, for example "[a, b]", instead of an array
        // reference.
        Logger.d(logKey + " push-ids: " + pushIds.contentToString())
    }

    override fun toDataString(): String {
        // Writes the @SerializedName keys, for example {"elder_user_id":"...",...}, so the output
        // has the same shape that create reads.
        return Gson().toJson(this)
    }
}
