/*
 * Gson-mapped pair that ties an elder id to a robot serial number. Both stay empty strings until
 * they are set or read from elder_user_id and robot_serial_no, and there is no logic beyond the
 * accessors.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnElderMappedWithRobot {

    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId = "";

    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo = "";

    public DsmnElderMappedWithRobot() {

    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }
}
