/*
 * Models the cancel-line response, which carries only the elder id. The id stays empty if the JSON
 * leaves it out.
 */
package com.gartenex.dinsowmini.lib.api.elders.monitorline.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CancelMonitorLineRes {
    @SerializedName("elder_user_id")
    @Expose
    var elderUserId: String = ""
        get
        set(value) {
            field = value
        }
}
