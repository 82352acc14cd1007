/*
 * Holds the push payload saying a software update is available for a robot, identified only by its
 * serial number. create and toDataString convert it from and to JSON with Gson, and log prints the
 * serial.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotSwUpdateAvailableData implements IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    public PushRobotSwUpdateAvailableData() {
        // The empty default means a missing "robot_serial_no" key shows up as "", while an
        // explicit JSON null makes the getter return null.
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

    public static PushRobotSwUpdateAvailableData create(String dataString) {
        // Malformed JSON throws JsonSyntaxException, and null or empty input returns null.
        return new Gson().fromJson(dataString, PushRobotSwUpdateAvailableData.class);
    }
}
