/*
 * Gson-mapped pair of ids, one for an elder and one for a monitor user, each defaulting to an
 * empty string when the JSON omits its key. It has no behavior beyond getters and setters.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderDeletedMonitorUser {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("monitor_user_id")
    private String monitorUserId = "";

    public DsmnElderDeletedMonitorUser() {

    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getMonitorUserId() {
        return monitorUserId;
    }

    public void setMonitorUserId(String monitorUserId) {
        this.monitorUserId = monitorUserId;
    }
}
