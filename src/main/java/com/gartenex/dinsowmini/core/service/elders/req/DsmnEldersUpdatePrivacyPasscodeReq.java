/*
 * Carries the single "passcode" value for a privacy passcode update, starting as "" so the key is
 * written even when it is unset.
 */
package com.gartenex.dinsowmini.core.service.elders.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnEldersUpdatePrivacyPasscodeReq {
    @Expose
    @SerializedName("passcode")
    private String passcode = "";

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }
}
