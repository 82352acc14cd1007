/*
 * Holds one user's logout data as Gson-mapped JSON: the user_id, an integer must_logout_via_email
 * flag, and the device type, model and two push token strings stored under old_ keys. Strings
 * default to empty and the flag to 0 when a key is missing, and the setters store values without
 * any checks.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserLogout {
    @Expose @SerializedName("user_id")
    private String userId = "";
    /**
     * Kept as an int rather than a boolean, so a JSON true or false cannot be parsed into it. Only
     * the stored number is read back, and 0 is what an absent key leaves.
     */
    @Expose @SerializedName("must_logout_via_email")
    private int mustLogoutViaEmail = 0;
    @Expose @SerializedName("old_device_type")
    private String oldDeviceType = "";
    @Expose @SerializedName("old_device_model")
    private String oldDeviceModel = "";
    @Expose @SerializedName("old_push_device_token")
    private String oldPushDeviceToken = "";
    @Expose @SerializedName("old_firebase_device_token")
    private String oldFirebaseDeviceToken = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getMustLogoutViaEmail() {
        return mustLogoutViaEmail;
    }

    public void setMustLogoutViaEmail(int mustLogoutViaEmail) {
        this.mustLogoutViaEmail = mustLogoutViaEmail;
    }

    public String getOldDeviceType() {
        return oldDeviceType;
    }

    public void setOldDeviceType(String oldDeviceType) {
        this.oldDeviceType = oldDeviceType;
    }

    public String getOldDeviceModel() {
        return oldDeviceModel;
    }

    public void setOldDeviceModel(String oldDeviceModel) {
        this.oldDeviceModel = oldDeviceModel;
    }

    public String getOldPushDeviceToken() {
        return oldPushDeviceToken;
    }

    public void setOldPushDeviceToken(String oldPushDeviceToken) {
        this.oldPushDeviceToken = oldPushDeviceToken;
    }

    public String getOldFirebaseDeviceToken() {
        return oldFirebaseDeviceToken;
    }

    public void setOldFirebaseDeviceToken(String oldFirebaseDeviceToken) {
        this.oldFirebaseDeviceToken = oldFirebaseDeviceToken;
    }
}
