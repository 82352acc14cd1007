/*
 * Carries a server reply on whether a user has accepted a privacy policy version: the user id, the
 * version, its date string and an accepted flag. The class declares no constructor, so Gson fills
 * it through the implicit no-arg constructor, and any key missing from the reply keeps its default
 * of an empty string or false.
 */
package com.gartenex.dinsowmini.core.service.privacy.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Dinsow Mini - Service - Privacy Policy Check User Acceptance Response
 * 
 */
public class DsmnPrivacyCheckUserAcceptanceRes {

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("version")
    private String version = "";

    @Expose
    @SerializedName("version_dt")
    private String versionDt = "";

    /**
     * Because the default is false, a reply without an "accepted" key reads as not accepted.
     */
    @Expose
    @SerializedName("accepted")
    private boolean accepted = false;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionDt() {
        return versionDt;
    }

    public void setVersionDt(String versionDt) {
        this.versionDt = versionDt;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

}
