/*
 * Gson-mapped request body carrying a robot serial number and auth data under the JSON keys
 * robot_serial_no and auth_data.
 */
package com.gartenex.dinsowmini.core.service.users.req;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DsmnUsersSetupRobotOwnerReq
{
    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo;

    @Expose
    @SerializedName("auth_data")
    private String authData;

    /**
     * Both fields start as empty strings rather than null, so Gson, which skips null fields by
     * default, still writes both keys when a setter was never called.
     */
    public DsmnUsersSetupRobotOwnerReq()
    {
        robotSerialNo = "";
        authData = "";
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getAuthData() {
        return authData;
    }

    public void setAuthData(String authData) {
        this.authData = authData;
    }
}
