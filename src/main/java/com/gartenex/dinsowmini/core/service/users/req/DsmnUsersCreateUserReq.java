/*
 * Request body for registering a user from an external sign-in. The caller fills it through
 * setters, and Gson serializes the five exposed fields under their snake_case keys. Every field
 * starts as the empty string, so a field never set goes out as "" instead of being left out of the
 * JSON.
 */
package com.gartenex.dinsowmini.core.service.users.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a new-user registration with an external (Facebook or Google) account.
 */
public class DsmnUsersCreateUserReq {
    @Expose @SerializedName("ext_user_type")
    private String extUserType = "";
    @Expose @SerializedName("ext_user_id")
    private String extUserId = "";
    @Expose @SerializedName("ext_user_profile_image_url")
    private String extUserProfileImageUrl = "";
    @Expose @SerializedName("name")
    private String name = "";
    @Expose @SerializedName("email")
    private String email = "";

    public void setExtUserType(String extUserType) {
        this.extUserType = extUserType;
    }

    public void setExtUserId(String extUserId) {
        this.extUserId = extUserId;
    }

    public void setExtUserProfileImageUrl(String extUserProfileImageUrl) {
        this.extUserProfileImageUrl = extUserProfileImageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
