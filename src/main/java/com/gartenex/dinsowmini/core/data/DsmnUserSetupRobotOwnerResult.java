/*
 * Holds a Gson-mapped result that pairs user_id and robot_serial_no with two nested objects: a
 * DsmnRobotDetail under robot_detail and a DsmnUserEjabberd under robot_ejabberd.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUserSetupRobotOwnerResult {
    @Expose @SerializedName("user_id")
    private String userId = "";
    @Expose @SerializedName("robot_serial_no")
    private String robotSerialNo = "";
    /**
     * Both nested objects are created with the instance. If the JSON omits robot_detail or
     * robot_ejabberd, the getters still return default objects rather than null.
     */
    @Expose @SerializedName("robot_detail")
    private DsmnRobotDetail robotDetail = new DsmnRobotDetail();
    @Expose @SerializedName("robot_ejabberd")
    private DsmnUserEjabberd robotEjabberd = new DsmnUserEjabberd();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public DsmnRobotDetail getRobotDetail() {
        return robotDetail;
    }

    public void setRobotDetail(DsmnRobotDetail robotDetail) {
        this.robotDetail = robotDetail;
    }

    public DsmnUserEjabberd getRobotEjabberd() {
        return robotEjabberd;
    }

    public void setRobotEjabberd(DsmnUserEjabberd robotEjabberd) {
        this.robotEjabberd = robotEjabberd;
    }
}
