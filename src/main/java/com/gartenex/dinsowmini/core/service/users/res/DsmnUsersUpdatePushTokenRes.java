/*
 * Gson-mapped response holding the user id, device type, push device token and token type from a
 * push token update. Each field is bound to a snake_case JSON key through @SerializedName, and
 * @Expose keeps it included when Gson is built to exclude unannotated fields.
 */
package com.gartenex.dinsowmini.core.service.users.res;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUsersUpdatePushTokenRes
{
    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("device_type")
    private String deviceType;

    @Expose
    @SerializedName("push_device_token")
    private String pushDeviceToken;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    /**
     * Gson uses this no-arg constructor when it builds the object, so any key absent from the JSON
     * leaves its field as an empty string instead of null; a key sent with an explicit JSON null
     * still overwrites the default with null.
     */
    public DsmnUsersUpdatePushTokenRes()
    {
        userId = "";
        deviceType = "";
        pushDeviceToken = "";
        tokenType = "";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    public void setPushDeviceToken(String pushDeviceToken) {
        this.pushDeviceToken = pushDeviceToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
