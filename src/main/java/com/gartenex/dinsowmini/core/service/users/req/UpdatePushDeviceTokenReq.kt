/*
 * Gson request body that holds a push device token and its token type, sent under the keys token
 * and token_type.
 */
package com.gartenex.dinsowmini.core.service.users.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePushDeviceTokenReq {
    @Expose
    @SerializedName("token")
    var pushDeviceToken: String = ""

    @Expose
    @SerializedName("token_type")
    var pushTokenType: String = ""
}
