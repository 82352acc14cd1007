/*
 * Receives the reply to a privacy passcode update, mapping "elder_user_id" and "passcode" from
 * JSON. Both start as "", so a reply missing either key leaves an empty string rather than null.
 */
package com.gartenex.dinsowmini.core.service.elders.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnEldersUpdatePrivacyPasscodeRes {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("passcode")
    private String passcode = "";

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }
}
