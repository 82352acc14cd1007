/*
 * Holds the push payload that forces a user to be logged out. It carries the user id and three
 * "force_" strings for external user type, device type and device model. create parses the JSON
 * with Gson, toDataString serializes it with the same keys, and log prints the four values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserForceLoggedOutData implements IPushData {

    @SerializedName("user_id")
    @Expose
    private String userId;

    /**
     * The three force values are kept as plain strings, not enums, so any value the sender uses is
     * accepted unchanged.
     */
    @SerializedName("force_ext_user_type")
    @Expose
    private String forceExtUserType;

    @SerializedName("force_device_type")
    @Expose
    private String forceDeviceType;

    @SerializedName("force_device_model")
    @Expose
    private String forceDeviceModel;

    /**
     * All four fields start as "", so a payload lacking a force key yields an empty string from
     * its getter.
     */
    public PushUserForceLoggedOutData() {
        this.userId = "";
        this.forceExtUserType = "";
        this.forceDeviceType = "";
        this.forceDeviceModel = "";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getForceExtUserType() {
        return forceExtUserType;
    }

    public void setForceExtUserType(String forceExtUserType) {
        this.forceExtUserType = forceExtUserType;
    }

    public String getForceDeviceType() {
        return forceDeviceType;
    }

    public void setForceDeviceType(String forceDeviceType) {
        this.forceDeviceType = forceDeviceType;
    }

    public String getForceDeviceModel() {
        return forceDeviceModel;
    }

    public void setForceDeviceModel(String forceDeviceModel) {
        this.forceDeviceModel = forceDeviceModel;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        // The log order (user id, device type, device model, ext user type) differs from the field
        // order.
        Logger.d(String.format("%s user-id: %s", tag, this.getUserId()));
        Logger.d(String.format("%s force-device-type: %s", tag, this.getForceDeviceType()));
        Logger.d(String.format("%s force-device-model: %s", tag, this.getForceDeviceModel()));
        Logger.d(String.format("%s force-ext-user-type: %s", tag, this.getForceExtUserType()));
    }

    public static PushUserForceLoggedOutData create(String dataString) {
        // Returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
        return new Gson().fromJson(dataString, PushUserForceLoggedOutData.class);
    }
}
