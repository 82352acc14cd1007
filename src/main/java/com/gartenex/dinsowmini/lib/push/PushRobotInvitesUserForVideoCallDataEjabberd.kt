/*
 * Holds the nested ejabberd settings of the invitation payload; port stays 5222 when the JSON
 * omits it, and the other fields stay empty.
 */
package com.gartenex.dinsowmini.lib.push

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushRobotInvitesUserForVideoCallDataEjabberd {
    @Expose
    @SerializedName("node_name")
    var nodeName: String = ""

    @Expose
    @SerializedName("server")
    var server: String = ""

    @Expose
    @SerializedName("port")
    var port: Int = 5222

    @Expose
    @SerializedName("ext_bosh_service")
    var extBoshService: String = ""
}
