/*
 * Describes a robot by its serial number and owner, with nested detail and ejabberd objects read
 * from "user_detail" and "ejabberd". The ejabberd part reuses DsmnUserEjabberd, the same type
 * DsmnUser holds, while the detail uses DsmnRobotDetail.
 */
package com.gartenex.dinsowmini.core.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnRobot {
    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo;
    @Expose
    @SerializedName("owner_user_id")
    private String ownerUserId;
    @Expose
    @SerializedName("user_detail")
    private DsmnRobotDetail userDetail;
    @Expose
    @SerializedName("ejabberd")
    private DsmnUserEjabberd ejabberd;

    /**
     * The nested objects are created here, so chained calls through getUserDetail() and
     * getEjabberd() work on a fresh robot. They keep working after Gson fills it from JSON that
     * lacks those keys.
     */
    public DsmnRobot(){
        robotSerialNo = "";
        ownerUserId = "";
        userDetail = new DsmnRobotDetail();
        ejabberd = new DsmnUserEjabberd();
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public DsmnRobotDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(DsmnRobotDetail userDetail) {
        this.userDetail = userDetail;
    }

    public DsmnUserEjabberd getEjabberd() {
        return ejabberd;
    }

    public void setEjabberd(DsmnUserEjabberd ejabberd) {
        this.ejabberd = ejabberd;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }
}
