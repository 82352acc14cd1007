/*
 * Gson request body for a profile update, carrying the external account type and image URL plus
 * personal details. Every field defaults to an empty string, so a value left unset is sent as ""
 * rather than left out.
 */
package com.gartenex.dinsowmini.core.service.users.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateUserProfileReq {
    @Expose
    @SerializedName("ext_user_type")
    var extUserType: String = ""

    @Expose
    @SerializedName("ext_user_profile_image_url")
    var extUserProfileImageUrl: String = ""

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("email")
    var email: String = ""

    @Expose
    @SerializedName("sex")
    var sex: String = ""

    @Expose
    @SerializedName("birth_date")
    var birthDate: String = ""

    @Expose
    @SerializedName("mobile_phone")
    var mobilePhone: String = ""

    @Expose
    @SerializedName("address")
    var address: String = ""
}
