/*
 * Holds the payload of an AI nose prediction result push: diag_id plus the fields DsmnPushUserData
 * declares, such as the userId printed in log. Gson reads it from the push content and writes it
 * back, superclass fields included, in toDataString.
 */
package com.gartenex.dinsowmini.lib.push

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.push.data.DsmnPushUserData
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushUserAiNosePredictionResultData: DsmnPushUserData(), IPushData {

    @SerializedName("diag_id")
    @Expose
    var diagId: String = ""

    companion object {
        @JvmStatic
        fun create(_jsonString: String): PushUserAiNosePredictionResultData? {
            return Gson().fromJson(_jsonString, PushUserAiNosePredictionResultData::class.java)
        }
    }

    override fun toDataString(): String {
        return Gson().toJson(this)
    }

    override fun log(logKey: String) {
        Logger.d("${logKey} user-id: ${userId}")
        Logger.d("${logKey} diag-id: ${diagId}")
    }
}
