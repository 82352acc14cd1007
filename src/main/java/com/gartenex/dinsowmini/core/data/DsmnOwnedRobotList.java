/*
 * Wraps the "owned_robot_list" JSON array as a list of DsmnOwnedRobot entries, which is empty by
 * default.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// =========================================================================
public class DsmnOwnedRobotList
{
    @Expose @SerializedName("owned_robot_list")
    private List<DsmnOwnedRobot> ownedRobotList = new ArrayList<DsmnOwnedRobot>();

    public DsmnOwnedRobotList()
    {
        super();
    }

    /**
     * Returns the live list rather than a copy, and setOwnedRobotList likewise stores the caller's
     * list without copying.
     */
    public List<DsmnOwnedRobot> getOwnedRobotList()
    {
        return ownedRobotList;
    }

    public void setOwnedRobotList(List<DsmnOwnedRobot> ownedRobotList)
    {
        this.ownedRobotList = ownedRobotList;
    }
} // end class DsmnOwnedRobotList
// =========================================================================
