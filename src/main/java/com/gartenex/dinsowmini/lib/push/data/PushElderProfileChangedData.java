/*
 * Holds a push payload saying an elder's profile changed, with a flag for whether the profile
 * image changed and a local image path. create parses the JSON text with Gson, toDataString
 * serializes it back, and log prints the elder id and the flag.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderProfileChangedData implements IPushData {

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    @SerializedName("profile_image_changed")
    @Expose
    private boolean profileImageChanged;

    private String profileImagePath;

    public PushElderProfileChangedData() {
        this.elderUserId = "";
        this.profileImageChanged = false;
        this.profileImagePath = "";
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public boolean isProfileImageChanged() {
        return profileImageChanged;
    }

    public void setProfileImageChanged(boolean profileImageChanged) {
        this.profileImageChanged = profileImageChanged;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    @Override
    public String toDataString() {
        // Every non-transient field is written, so the output holds "elder_user_id",
        // "profile_image_changed" and "profileImagePath".
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        Logger.d(String.format("%s profile-image-changed: %s", tag, this.isProfileImageChanged()));
    }

    public static PushElderProfileChangedData create(String dataString) {
        // Gson builds the object with the no-arg constructor, so keys missing from the JSON keep
        // their defaults: an empty id, a false flag and an empty path. Null or empty input returns
        // null, and malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(dataString, PushElderProfileChangedData.class);
    }
}
