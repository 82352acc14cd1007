package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Push data for a call between an elder and a contact. status tells whether the call connected or
 * ended, as defined by the constants below.
 */
public class PushElderCalledContactData implements IPushData
{
    /**
     * Kept when the JSON has no status key. Gson uses the class's no-argument constructor, so
     * field initializers act as defaults.
     */
    public static final int STATUS_UNKNOWN = 0;

    public static final int STATUS_CALL_CONNECTED = 1;
    public static final int STATUS_CALL_ENDED = 2;

    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose @SerializedName("contact_id")
    private String contactId = "";

    @Expose @SerializedName("contact_name")
    private String contactName = "";

    @Expose @SerializedName("contact_phone")
    private String contactPhone = "";

    /**
     * Stored as received; ints other than the constants above are not rejected.
     */
    @Expose @SerializedName("status")
    private int status = STATUS_UNKNOWN;

    /**
     * get the elder user id
     *
     * @return elder user id
     */
    public String getElderUserId()
    {
        return elderUserId;
    }

    /**
     * set the elder user id
     *
     * @param elderUserId elder user id
     */
    public void setElderUserId(String elderUserId)
    {
        this.elderUserId = elderUserId;
    }

    /**
     * get the contact id
     *
     * @return contact id
     */
    public String getContactId()
    {
        return contactId;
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
     * get the contact name
     *
     * @return contact name
     */
    public String getContactName()
    {
        return contactName;
    }

    /**
     * set the contact name
     *
     * @param contactName contact name
     */
    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

    /**
     * get the contact phone
     *
     * @return contact phone
     */
    public String getContactPhone()
    {
        return contactPhone;
    }

    /**
     * set the contact phone
     *
     * @param contactPhone contact phone
     */
    public void setContactPhone(String contactPhone)
    {
        this.contactPhone = contactPhone;
    }

    /**
     * get the status
     *
     * @return status
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * set the status
     *
     * @param status status
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * convert data object to JSON string
     *
     * @return JSON string
     */
    @Override
    public String toDataString()
    {
        // A plain Gson instance ignores @Expose, so every non-transient field is written.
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
        // Only the four text fields are logged; status is left out.
        Logger.d(String.format("%s elder-user-id: %s", dataKey, this.elderUserId));
        Logger.d(String.format("%s contact-id: %s", dataKey, this.contactId));
        Logger.d(String.format("%s contact-name: %s", dataKey, this.contactName));
        Logger.d(String.format("%s contact-phone: %s", dataKey, this.contactPhone));
    }

    /**
     * create the data object from JSON string
     *
     * @param dataAsString JSON string
     * @return data object
     */
    public static PushElderCalledContactData create(String dataAsString)
    {
        // Gson returns null for an empty string, and keys missing from the JSON keep the defaults
        // declared above.
        return new Gson().fromJson(dataAsString, PushElderCalledContactData.class);
    }
}
