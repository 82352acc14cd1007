/*
 * Pairs an elder user id with a contact id under the JSON keys elder_user_id and contact_id; both
 * start empty and nothing checks that they are filled.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnDeletedContact {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("contact_id")
    private String contactId = "";

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
