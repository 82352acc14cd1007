/*
 * Carries an elder user id and a profile image path as two Gson-mapped strings. Both default to
 * "", so a missing JSON key reads as empty rather than null.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// =========================================================================
public class DsmnElderUploadProfileImage
{
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    
    /**
     * The path is stored exactly as received, and nothing here checks or resolves it.
     */
    @Expose @SerializedName("profile_image_path")
    private String profileImagePath = "";

    public DsmnElderUploadProfileImage()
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

    public String getProfileImagePath()
    {
        return profileImagePath;
    }

    public void setProfileImagePath(String profileImagePath)
    {
        this.profileImagePath = profileImagePath;
    }
} // end class DsmnElderUploadProfileImage
// =========================================================================
