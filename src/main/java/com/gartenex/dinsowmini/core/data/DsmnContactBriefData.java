/*
 * Pairs a contact id with the id of the elder user it belongs to, both mapped to JSON keys, plus a
 * local image path.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnContactBriefData {
    @Expose
    @SerializedName("contact_id")
    private String contactId = "";

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    private String profileImagePath = "";

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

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
}
