package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user who monitors an elder, or who is asked to. As a row of the monitor-user list it is a data
 * row (row type 0); the screen sets its data type to tell monitoring from pending users.
 */
public class DsmnElderMonitorUser implements DsmnElderMonitorRow {
    @Expose @SerializedName("user_id")
    private String userId = "";
    @Expose @SerializedName("name")
    private String name = "";
    @Expose @SerializedName("email")
    private String email = "";
    @Expose @SerializedName("facebook_user_profile_image_url")
    private String facebookUserProfileImageUrl = "";
    @Expose @SerializedName("google_user_profile_image_url")
    private String googleUserProfileImageUrl = "";

    private int dataType;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookUserProfileImageUrl() {
        return facebookUserProfileImageUrl;
    }

    public String getGoogleUserProfileImageUrl() {
        return googleUserProfileImageUrl;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getRowType() {
        return 0;
    }
}
