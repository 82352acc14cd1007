/*
 * Wraps the contacts of one elder user for JSON, with the list under contact_list beside
 * elder_user_id and each entry parsed as a DsmnContact.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnContactList {
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("contact_list")
    private List<DsmnContact> contactList = new ArrayList<>();

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public List<DsmnContact> getContactList() {
        return contactList;
    }

    /**
     * The given list is stored itself, not copied, so later changes by the caller show through
     * getContactList; passing null replaces the empty default.
     */
    public void setContactList(List<DsmnContact> contactList) {
        this.contactList = contactList;
    }
}
