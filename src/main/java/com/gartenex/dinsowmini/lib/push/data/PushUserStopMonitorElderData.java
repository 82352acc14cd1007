/*
 * Holds a push payload about a user stopping the monitoring of an elder: the user's id and name,
 * the elder's id and a role string. create parses a JSON string into an instance, and toDataString
 * writes it back under the same snake_case keys. log prints each field on its own debug line.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserStopMonitorElderData implements IPushData {

    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("role")
    private String role = "";

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("user_name")
    private String userName = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toDataString() {
        final Gson gson = new Gson();
        // Without @Expose filtering, all four fields are written; a field set to null is omitted.
        return gson.toJson(this);
    }

    @Override
    public void log(String prefix) {
        Logger.d(String.format("%s user-id: %s", prefix, userId));
        Logger.d(String.format("%s user-name: %s", prefix, userName));
        Logger.d(String.format("%s elder-user-id: %s", prefix, elderUserId));
        Logger.d(String.format("%s role: %s", prefix, role));
    }

    public static PushUserStopMonitorElderData create(String data) {
        // Keys absent from the JSON keep their empty-string defaults, and unknown keys are
        // ignored.
        return new Gson().fromJson(data, PushUserStopMonitorElderData.class);
    }
}
