/*
 * Holds a robot software-update progress payload: the robot serial and an integer status. create
 * parses the JSON with Gson, toDataString serializes it, and log prints both values, with the
 * status as a raw number.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotSwUpdateStatusData implements IPushData {

    /**
     * Values to compare status against. This class defines no other codes and does not reject
     * other numbers, so a status of 2 parses and logs unchanged.
     */
    public static final int SOFTWARE_UPDATE_STATUS_START = 0;
    public static final int SOFTWARE_UPDATE_STATUS_FINISH = 1;

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    @SerializedName("status")
    @Expose
    private int status;

    public PushRobotSwUpdateStatusData() {
        this.robotSerialNo = "";
        // The default 0 equals SOFTWARE_UPDATE_STATUS_START, so a payload without "status" reads
        // as a start notice.
        this.status = 0;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
        // Logs the number rather than the constant name, so a finish notice appears as "status:
        // 1".
        Logger.d(String.format("%s status: %d", tag, this.getStatus()));
    }

    public static PushRobotSwUpdateStatusData create(String dataString) {
        return new Gson().fromJson(dataString, PushRobotSwUpdateStatusData.class);
    }
}
