/*
 * Describes one pending request by a user to monitor an elder. It holds the elder's id, name and
 * image path; the robot's serial number and pubsub node; and the requesting user's id, name, two
 * provider profile image URLs and request date. All of these are Gson-mapped strings defaulting to
 * "". Two more ints, rowType and downloadImageStatus, carry no annotations and start at 0, so they
 * live only in the app and are skipped by a Gson instance that requires @Expose.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// =========================================================================
public class DsmnPendingRequestMonitorElder
{    
    /**
     * The elder fields use the same JSON keys as in DsmnOwnedRobot: elder_user_id, elder_user_name
     * and elder_profile_image_path.
     */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    
    @Expose @SerializedName("elder_user_name")
    private String elderUserName = "";
    
    @Expose @SerializedName("elder_profile_image_path")
    private String elderProfileImagePath = "";
    
    @Expose @SerializedName("robot_serial_no")
    private String robotSerialNo = "";
    
    /**
     * Stored as an opaque string from the key "robot_ejb_pubsub_node", and nothing here parses it.
     */
    @Expose @SerializedName("robot_ejb_pubsub_node")
    private String robotEjbPubsubNode = "";
    
    @Expose @SerializedName("request_user_id")
    private String requestUserId = "";
    
    @Expose @SerializedName("request_user_name")
    private String requestUserName = "";
    
    /**
     * The two profile image URLs are independent fields; nothing here picks one over the other or
     * checks that either is set.
     */
    @Expose @SerializedName("request_user_google_profile_image_url")
    private String requestUserGoogleProfileImageUrl = "";
    
    @Expose @SerializedName("request_user_facebook_profile_image_url")
    private String requestUserFacebookProfileImageUrl = "";
    
    /**
     * The request date is kept as the raw JSON string with no parsing.
     */
    @Expose @SerializedName("request_dt")
    private String requestDt = "";
    
    // aditional field
    private int rowType = 0;
    
    // aditional field
    private int downloadImageStatus = 0;

    public DsmnPendingRequestMonitorElder()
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

    public String getElderUserName()
    {
        return elderUserName;
    }

    public void setElderUserName(String elderUserName)
    {
        this.elderUserName = elderUserName;
    }

    public String getElderProfileImagePath()
    {
        return elderProfileImagePath;
    }

    public void setElderProfileImagePath(String elderProfileImagePath)
    {
        this.elderProfileImagePath = elderProfileImagePath;
    }

    public String getRobotSerialNo()
    {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo)
    {
        this.robotSerialNo = robotSerialNo;
    }

    public String getRequestUserId()
    {
        return requestUserId;
    }

    public void setRequestUserId(String requestUserId)
    {
        this.requestUserId = requestUserId;
    }

    public String getRequestUserName()
    {
        return requestUserName;
    }

    public void setRequestUserName(String requestUserName)
    {
        this.requestUserName = requestUserName;
    }

    public String getRequestUserGoogleProfileImageUrl()
    {
        return requestUserGoogleProfileImageUrl;
    }

    public void setRequestUserGoogleProfileImageUrl(String requestUserGoogleProfileImageUrl)
    {
        this.requestUserGoogleProfileImageUrl = requestUserGoogleProfileImageUrl;
    }

    public String getRequestUserFacebookProfileImageUrl()
    {
        return requestUserFacebookProfileImageUrl;
    }

    public void setRequestUserFacebookProfileImageUrl(String requestUserFacebookProfileImageUrl)
    {
        this.requestUserFacebookProfileImageUrl = requestUserFacebookProfileImageUrl;
    }

    public String getRequestDt()
    {
        return requestDt;
    }

    public void setRequestDt(String requestDt)
    {
        this.requestDt = requestDt;
    }

    /**
     * Reads the unannotated rowType, which starts at 0 and changes only through setRowType.
     */
    public int getRowType()
    {
        return rowType;
    }

    public void setRowType(int rowType)
    {
        this.rowType = rowType;
    }

    /**
     * downloadImageStatus is a bare int starting at 0; no status values are defined in this class,
     * and the setter accepts any number.
     */
    public int getDownloadImageStatus()
    {
        return downloadImageStatus;
    }

    public void setDownloadImageStatus(int downloadImageStatus)
    {
        this.downloadImageStatus = downloadImageStatus;
    }

    public String getRobotEjbPubsubNode()
    {
        return robotEjbPubsubNode;
    }

    public void setRobotEjbPubsubNode(String robotEjbPubsubNode)
    {
        this.robotEjbPubsubNode = robotEjbPubsubNode;
    }   
    
} // end of DsmnPendingRequestMonitorElder
// =========================================================================
