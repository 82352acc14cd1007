/*
 * Holds a push notification payload for a robot: a notification id and robot serial read from the
 * JSON, plus an elder user id. create parses the JSON with Gson, toDataString serializes it, and
 * log prints the serial and the elder id.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotNotificationData implements IPushData {

    @SerializedName("notification_id")
    @Expose
    private String notificationId;

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    private String elderUserId;

    public PushRobotNotificationData() {
        this.notificationId = "";
        this.robotSerialNo = "";
        this.elderUserId = "";
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    @Override
    public String toDataString() {
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        // notificationId is not logged; only the serial and the elder id are printed.
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
    }

    public static PushRobotNotificationData create(String dataString) {
        // Keys missing from the JSON keep the empty defaults from the constructor. Null or empty
        // input returns null.
        return new Gson().fromJson(dataString, PushRobotNotificationData.class);
    }
}
