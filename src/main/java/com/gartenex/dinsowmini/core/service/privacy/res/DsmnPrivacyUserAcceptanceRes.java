package com.gartenex.dinsowmini.core.service.privacy.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a policy acceptance: the user who accepted and the version accepted.
 */
public class DsmnPrivacyUserAcceptanceRes {
    @Expose @SerializedName("user_id")
    private String userId = "";
    @Expose @SerializedName("version")
    private String version = "";

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }
}
