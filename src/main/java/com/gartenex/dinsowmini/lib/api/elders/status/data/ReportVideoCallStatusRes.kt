/*
 * Models the video-call report response, which holds only the elder id. The id stays empty when
 * the key is missing.
 */
package com.gartenex.dinsowmini.lib.api.elders.status.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReportVideoCallStatusRes {
    @SerializedName("elder_user_id")
    @Expose
    var elderUserId: String = ""
        get
        set(value) {
            field = value
        }
}
