/*
 * Groups remote push entries into two Gson-mapped lists, alert and silence, each holding
 * DsmnUserRemotePush items.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnUserPush {
    @Expose @SerializedName("alert")
    private List<DsmnUserRemotePush> alert;
    @Expose @SerializedName("silence")
    private List<DsmnUserRemotePush> silence;

    /**
     * Both lists start empty, so a new object serializes as two empty arrays and its getters
     * return non-null lists. The getters hand out the live lists, so adding to them changes this
     * object.
     */
    public DsmnUserPush() {
        alert = new ArrayList<DsmnUserRemotePush>();
        silence = new ArrayList<DsmnUserRemotePush>();
    }

    public List<DsmnUserRemotePush> getAlert() {
        return alert;
    }

    public void setAlert(List<DsmnUserRemotePush> alert) {
        this.alert = alert;
    }

    public List<DsmnUserRemotePush> getSilence() {
        return silence;
    }

    public void setSilence(List<DsmnUserRemotePush> silence) {
        this.silence = silence;
    }
}
