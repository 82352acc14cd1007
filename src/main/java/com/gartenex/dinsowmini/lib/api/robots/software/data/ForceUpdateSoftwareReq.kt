/*
 * Request body for a software force update, holding the user id that Gson writes under user_id.
 */
package com.gartenex.dinsowmini.lib.api.robots.software.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ForceUpdateSoftwareReq {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""
}
