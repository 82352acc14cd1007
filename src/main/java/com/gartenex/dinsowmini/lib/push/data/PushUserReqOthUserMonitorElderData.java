/*
 * Holds a push payload about one user asking another to monitor an elder: ids and names for the
 * requester, the target and the elder, plus a role string. create parses JSON into an instance,
 * toDataString writes it back under the same snake_case keys, and log prints one debug line per
 * field. Every field starts empty, so a key missing from the JSON reads back as an empty string.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserReqOthUserMonitorElderData implements IPushData {

    /**
     * Defaults survive parsing because Gson builds the object through the implicit no-argument
     * constructor and overwrites only the keys present; an explicit JSON null still sets the field
     * to null.
     */
    @Expose
    @SerializedName("user_id")
    private String userId = "";

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("target_user_id")
    private String targetUserId = "";

    @Expose
    @SerializedName("role")
    private String role = "";

    @Expose
    @SerializedName("user_name")
    private String userName = "";

    @Expose
    @SerializedName("target_user_name")
    private String targetUserName = "";

    @Expose
    @SerializedName("elder_user_name")
    private String elderUserName = "";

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

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getElderUserName() {
        return elderUserName;
    }

    public void setElderUserName(String elderUserName) {
        this.elderUserName = elderUserName;
    }

    @Override
    public String toDataString() {
        // Plain Gson does not filter on @Expose, so every field is written under its
        // @SerializedName key, and null fields are left out of the output.
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void log(String prefix) {
        // A null field prints as the text null through %s rather than failing.
        Logger.d(String.format("%s user-id: %s", prefix, userId));
        Logger.d(String.format("%s user-name: %s", prefix, userName));
        Logger.d(String.format("%s elder-user-id: %s", prefix, elderUserId));
        Logger.d(String.format("%s elder-user-name: %s", prefix, elderUserName));
        Logger.d(String.format("%s target-user-id: %s", prefix, targetUserId));
        Logger.d(String.format("%s target-user-name: %s", prefix, targetUserName));
        Logger.d(String.format("%s role: %s", prefix, role));
    }

    public static PushUserReqOthUserMonitorElderData create(String data) {
        // Unknown keys are skipped, a null input string returns null, and malformed JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(data, PushUserReqOthUserMonitorElderData.class);
    }
}
