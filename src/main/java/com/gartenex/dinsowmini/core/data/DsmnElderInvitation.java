/*
 * Gson-mapped triple of a user id, an elder id and a role string, each defaulting to empty. The
 * role is kept as free text, and nothing here limits it to a set of values or checks that the ids
 * are filled.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderInvitation {

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("role")
    private String role = "";

    public DsmnElderInvitation() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
