/*
 * Holds the push payload sent when a user accepts an invitation to monitor an elder. It carries
 * the accepting user's id and name, the elder's id and a role string. create parses the payload
 * with Gson, toDataString writes it back with the same snake_case keys, and log prints all four
 * values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserAcceptElderMonitoringInvitationData implements IPushData {

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    /**
     * The role is free text; nothing in this class limits it to known values or checks it.
     */
    @SerializedName("role")
    @Expose
    private String role;

    @SerializedName("user_name")
    @Expose
    private String userName;

    public PushUserAcceptElderMonitoringInvitationData() {
        // Defaults are "", so keys absent from the payload read as empty strings rather than null.
        this.userId = "";
        this.elderUserId = "";
        this.role = "";
        this.userName = "";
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        // Logs in a different order from the fields: user id, user name, elder id, then role.
        Logger.d(String.format("%s user-id: %s", tag, this.getUserId()));
        Logger.d(String.format("%s user-name: %s", tag, this.getUserName()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        Logger.d(String.format("%s role: %s", tag, this.getRole()));
    }

    public static PushUserAcceptElderMonitoringInvitationData create(String dataString) {
        // Null or empty input returns null, and malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(dataString, PushUserAcceptElderMonitoringInvitationData.class);
    }
}
