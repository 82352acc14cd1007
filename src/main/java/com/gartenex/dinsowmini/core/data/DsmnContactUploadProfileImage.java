/*
 * Holds an elder user id, a contact id and a profile image path as three Gson-mapped strings, all
 * empty until set. No method checks that any of them is filled or that the ids belong together.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnContactUploadProfileImage {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("contact_id")
    private String contactId = "";

    /**
     * The path is sent as the raw string held here; the class neither checks that it exists nor
     * changes its form.
     */
    @Expose
    @SerializedName("profile_image_path")
    private String profileImagePath = "";

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
