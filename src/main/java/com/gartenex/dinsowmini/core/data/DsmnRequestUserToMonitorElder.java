/*
 * Holds the three values of a request that links a monitor user to an elder user, with the role
 * given as free text under "role".
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnRequestUserToMonitorElder {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose
    @SerializedName("monitor_user_id")
    private String monitorUserId;
    @Expose
    @SerializedName("role")
    private String role;

    /**
     * All three fields start empty. Nothing here checks that the ids are set or that role holds a
     * known value before the object is serialized.
     */
    public DsmnRequestUserToMonitorElder(){
        this.elderUserId = "";
        this.monitorUserId = "";
        this.role = "";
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
