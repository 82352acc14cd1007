/*
 * Holds a push payload that links an elder to a robot by serial number, adding that serial to the
 * elder data inherited from DsmnPushElderData. create and toDataString convert to and from JSON
 * with Gson, which includes the inherited fields. log prints the elder id and the serial.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderRobotMappingData extends DsmnPushElderData implements IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    public PushElderRobotMappingData() {
        super();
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
        // The output keys follow @SerializedName, so the serial appears as "robot_serial_no"
        // beside the inherited fields.
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
    }

    public static PushElderRobotMappingData create(String dataString) {
        // Returns null for null or empty input. A missing "robot_serial_no" leaves the serial as
        // "".
        return new Gson().fromJson(dataString, PushElderRobotMappingData.class);
    }
}
