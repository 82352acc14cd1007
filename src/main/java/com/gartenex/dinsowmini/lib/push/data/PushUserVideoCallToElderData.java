/*
 * Holds a push payload for a video call to an elder: the elder's id, a role string and a nested
 * user object. create and toDataString convert between this shape and JSON, with the user nested
 * under the "user" key. log reaches into the nested user for its id, name, email, type and
 * ejabberd id.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserVideoCallToElderData implements IPushData {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("role")
    private String role = "";

    @Expose
    @SerializedName("user")
    private DsmnPushUserData user = new DsmnPushUserData();

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public DsmnPushUserData getUser() {
        return user;
    }

    public void setUser(DsmnPushUserData user) {
        this.user = user;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public String toDataString() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void log(String prefix) {
        // Requires user and its detail and ejabberd objects to be non-null, or these chained calls
        // throw NullPointerException; %d also needs getUserType to return an integral value.
        Logger.d(String.format("%s user-id: %s", prefix, user.getUserId()));
        Logger.d(String.format("%s user-name: %s", prefix, user.getUserDetail().getName()));
        Logger.d(String.format("%s user-email: %s", prefix, user.getUserDetail().getEmail()));
        Logger.d(String.format("%s user-type: %d", prefix, user.getUserType()));
        Logger.d(String.format("%s user-ejb-user-id: %s", prefix, user.getEjabberd().getEjbUserId()));

        Logger.d(String.format("%s role: %s", prefix, role));
        Logger.d(String.format("%s elder-user-id: %s", prefix, elderUserId));
    }

    public static PushUserVideoCallToElderData create(String data) {
        return new Gson().fromJson(data, PushUserVideoCallToElderData.class);
    }
}
