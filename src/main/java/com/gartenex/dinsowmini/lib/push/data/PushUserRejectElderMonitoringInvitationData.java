/*
 * Holds the push payload sent when a user rejects an invitation to monitor an elder, with the
 * user's id and name and the elder's id. create parses the JSON with Gson, toDataString writes it
 * back with the same snake_case keys, and log prints the three values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserRejectElderMonitoringInvitationData implements IPushData {

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    @SerializedName("user_name")
    @Expose
    private String userName;

    /**
     * Every field starts as "", so keys absent from the payload read as empty strings.
     */
    public PushUserRejectElderMonitoringInvitationData() {
        this.userId = "";
        this.elderUserId = "";
        this.userName = "";
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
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

    /**
     * Null or empty input returns null, and malformed JSON throws JsonSyntaxException.
     */
    public static PushUserRejectElderMonitoringInvitationData create(String dataString) {
        return new Gson().fromJson(dataString, PushUserRejectElderMonitoringInvitationData.class);
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        // Logs user id, user name, then elder id, which differs from the declaration order.
        Logger.d(String.format("%s user-id: %s", tag, this.getUserId()));
        Logger.d(String.format("%s user-name: %s", tag, this.getUserName()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
    }
}
