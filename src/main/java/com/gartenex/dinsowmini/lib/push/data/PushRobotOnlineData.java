/*
 * Holds the push payload announcing that a robot is online, carrying only its serial number under
 * the key "robot_serial_no". create parses the payload with Gson, toDataString serializes it, and
 * log prints the serial.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotOnlineData implements IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    public PushRobotOnlineData() {
        this.robotSerialNo = "";
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
    }

    public static PushRobotOnlineData create(String dataString) {
        // A payload without "robot_serial_no" gives an instance whose serial is "". Null or empty
        // input returns null instead of an instance.
        return new Gson().fromJson(dataString, PushRobotOnlineData.class);
    }
}
