package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether an external (Facebook or Google) account is registered, and if so the app user id it
 * belongs to.
 */
public class DsmnExtUserReisteredData {
    @Expose @SerializedName("ext_user_type")
    private String extUserType = "";
    @Expose @SerializedName("ext_user_id")
    private String extUserId = "";
    @Expose @SerializedName("registered")
    private boolean registered = false;
    @Expose @SerializedName("user_id")
    private String userId = "";

    public String getExtUserType() {
        return extUserType;
    }

    public String getExtUserId() {
        return extUserId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getUserId() {
        return userId;
    }
}
