/*
 * Pairs an elder user id with a role string from JSON, plus a local getDetail flag that is not
 * annotated for Gson and starts false.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnMonitoredElder
{    
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    
    @Expose @SerializedName("role")
    private String role = "";

    /** Flag indicating whether current monitored elder has been retrieved its detail */
    private boolean getDetail = false;
    
    public DsmnMonitoredElder()
    {
        super();
    }

    public String getElderUserId()
    {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId)
    {
        this.elderUserId = elderUserId;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    /**
     * Only setGetDetail changes the flag, so it stays false until a caller marks this elder.
     */
    public boolean isGetDetail()
    {
        return getDetail;
    }

    public void setGetDetail(boolean getDetail)
    {
        this.getDetail = getDetail;
    }
} // end class DsmnMonitoredElder
