/*
 * Pairs a robot serial number with the software versions installed on it, read from the
 * "installedprogram" JSON array into DsmnRobotSWVersionInfo entries.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DsmnRobotInstalledSW {
    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo;
    @Expose
    @SerializedName("installedprogram")
    private List<DsmnRobotSWVersionInfo> installedList;

    /**
     * The list starts empty rather than null, so a robot reported without an "installedprogram"
     * key iterates as zero entries.
     */
    public DsmnRobotInstalledSW(){
        this.robotSerialNo = "";
        this.installedList = new ArrayList<DsmnRobotSWVersionInfo>();
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public List<DsmnRobotSWVersionInfo> getInstalledList() {
        return installedList;
    }

    public void setInstalledList(List<DsmnRobotSWVersionInfo> installedList) {
        this.installedList = installedList;
    }
}
