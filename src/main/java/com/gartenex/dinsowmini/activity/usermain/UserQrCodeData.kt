/*
 * The QR code payload: a fixed id type plus the id value given to the constructor, serialized by
 * Gson under snake_case keys.
 */
package com.gartenex.dinsowmini.activity.usermain

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserQrCodeData(idValue: String) {
    @Expose
    @SerializedName("id_type")
    var idType : String = "Dinsow mini"

    @Expose
    @SerializedName("id_value")
    var idValue : String = ""


    init {
        this.idValue = idValue
    }
}
