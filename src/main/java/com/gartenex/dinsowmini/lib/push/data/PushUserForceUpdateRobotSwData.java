/*
 * Holds the push payload in which a user forces a software update of a robot. It names the user by
 * id and name, the robot by serial, and the elder by id. create parses the JSON with Gson,
 * toDataString serializes it back, and log prints all four values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushUserForceUpdateRobotSwData implements IPushData {

    /**
     * The JSON keys are snake_case ("user_id", "robot_serial_no", "user_name", "elder_user_id")
     * and come from the annotations, not from the Java names.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    @SerializedName("user_name")
    @Expose
    private String userName;

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    /**
     * Empty defaults apply to any key that is missing, because Gson builds the instance through
     * this constructor.
     */
    public PushUserForceUpdateRobotSwData() {
        this.userId = "";
        this.robotSerialNo = "";
        this.userName = "";
        this.elderUserId = "";
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
        Logger.d(String.format("%s user-id: %s", tag, this.getUserId()));
        Logger.d(String.format("%s user-name: %s", tag, this.getUserName()));
        // The serial is logged after the user fields, not in field order.
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
    }

    public static PushUserForceUpdateRobotSwData create(String dataString) {
        // Malformed JSON throws JsonSyntaxException, and null or empty input returns null.
        return new Gson().fromJson(dataString, PushUserForceUpdateRobotSwData.class);
    }
}
