/*
 * Models one contact for JSON through Gson: five annotated fields map to snake_case keys, while
 * two unannotated fields track the profile image on the app side. Every string starts empty and
 * seq starts at zero, so a key absent from the parsed JSON leaves its default in place.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnContact {
    @Expose
    @SerializedName("contact_id")
    private String contactId = "";

    @Expose
    @SerializedName("contact_name")
    private String contactName = "";

    @Expose
    @SerializedName("profile_image_path")
    private String profileImagePath = "";

    @Expose
    @SerializedName("telephone")
    private String telephone = "";

    /**
     * seq is carried as a plain int; this class neither sorts contacts by it nor checks its range.
     */
    @Expose
    @SerializedName("seq")
    private int seq = 0;

    private boolean profileImageChanged = false;

    private int profileImageDownloadStatus = 0;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isProfileImageChanged() {
        return profileImageChanged;
    }

    public void setProfileImageChanged(boolean profileImageChanged) {
        this.profileImageChanged = profileImageChanged;
    }

    public int getProfileImageDownloadStatus() {
        return profileImageDownloadStatus;
    }

    public void setProfileImageDownloadStatus(int profileImageDownloadStatus) {
        this.profileImageDownloadStatus = profileImageDownloadStatus;
    }
}
