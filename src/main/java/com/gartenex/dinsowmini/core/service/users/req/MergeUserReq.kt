/*
 * Gson request body that links a user to an external account by type, id, profile image URL and
 * email.
 */
package com.gartenex.dinsowmini.core.service.users.req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MergeUserReq {
    /**
     * The property name differs from its JSON key, ext_user_type.
     */
    @Expose
    @SerializedName("ext_user_type")
    var extTokenType: String = ""

    @Expose
    @SerializedName("ext_user_id")
    var extUserId: String = ""

    @Expose
    @SerializedName("ext_user_profile_image_url")
    var extUserProfileImageUrl: String = ""

    @Expose
    @SerializedName("email")
    var email: String = ""
}
