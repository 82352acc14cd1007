package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Inherits elder_user_id from DsmnPushElderData. Gson reads and writes superclass fields too, so
 * that id is part of create and toDataString.
 */
public class PushElderContactData extends DsmnPushElderData implements IPushData
{
    @Expose @SerializedName("contact_id")
    private String contactId = "";

    @Expose @SerializedName("profile_image_changed")
    private boolean profileImageChanged = false;

    private String profileImagePath = "";

    /**
     * get the contact id
     *
     * @return contact id
     */
    public String getContactId()
    {
        return this.contactId;
    }

    /**
     * set the contact id
     *
     * @param contactId contact id
     */
    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    /**
     * check if the contact profile image changed on server
     *
     * @return profile image changed or not
     */
    public boolean isProfileImageChanged()
    {
        return this.profileImageChanged;
    }

    /**
     * set if the contact profile image changed on server
     *
     * @param bProfileImageChanged profile image changed or not
     */
    public void setProfileImageChanged(boolean bProfileImageChanged)
    {
        this.profileImageChanged = bProfileImageChanged;
    }

    /**
     * get the contact profile image path
     *
     * @return contact profile image path
     */
    public String getProfileImagePath()
    {
        return this.profileImagePath;
    }

    /**
     * set the contact profile image path
     *
     * @param imagePath contact profile image path
     */
    public void setProfileImagePath(String imagePath)
    {
        this.profileImagePath = imagePath;
    }

    /**
     * create an PushElderContactData object with a string of the content
     * which should be JSON format
     *
     * @param dataContent data content
     *
     * @return PushElderContactData object or null
     */
    public static PushElderContactData create(String dataContent)
    {
        // Gson returns null for an empty string; keys missing from the JSON keep the defaults
        // above.
        return new Gson().fromJson(dataContent, PushElderContactData.class);
    }

    /**
     * convert data object to JSON string
     *
     * @return JSON string
     */
    @Override
    public String toDataString()
    {
        return new Gson().toJson(this);
    }

    /**
     * log the data object to log file
     *
     * @param dataKey log key string
     */
    @Override
    public void log(String dataKey)
    {
        // The image path is not logged, only whether the image changed.
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.getElderUserId()));
        Logger.d(String.format("%s contact-id: %s", dataKey, this.contactId));
        Logger.d(String.format("%s profile-image-changed: %s", dataKey, this.profileImageChanged));
    }
}
