/*
 * Describes one robot entry from JSON: its serial number, a nested DsmnRobotDetail under the key
 * "user_detail", and the linked elder's id, name and profile image path. A separate rowType int is
 * unannotated local state, which Gson leaves out when set to require @Expose.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// =========================================================================
public class DsmnOwnedRobot
{
    @Expose @SerializedName("robot_serial_no")
    private String robotSerialNo = "";
    
    /**
     * The key "user_detail" maps to a DsmnRobotDetail. Because it starts as a new instance,
     * getUserDetail returns an object even when the JSON omits the key.
     */
    @Expose @SerializedName("user_detail")
    private DsmnRobotDetail userDetail = new DsmnRobotDetail();
    
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    
    @Expose @SerializedName("elder_user_name")
    private String elderUserName = "";
    
    @Expose @SerializedName("elder_profile_image_path")
    private String elderProfileImagePath = "";
    
    // additional field
    private int rowType = 0;    

    public DsmnOwnedRobot()
    {
        super();
    }

    public String getRobotSerialNo()
    {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo)
    {
        this.robotSerialNo = robotSerialNo;
    }

    public DsmnRobotDetail getUserDetail()
    {
        return userDetail;
    }

    public void setUserDetail(DsmnRobotDetail userDetail)
    {
        this.userDetail = userDetail;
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

    /**
     * rowType starts at 0 and is set only through setRowType; no row type values are defined in
     * this class.
     */
    public int getRowType()
    {
        return rowType;
    }

    public void setRowType(int rowType)
    {
        this.rowType = rowType;
    }
} // end class DsmnOwnedRobot
// =========================================================================
