/*
 * Describes one remote push message mapped by Gson: push, robot serial, elder user and user ids,
 * an integer cmd, a PushSender and a free-form data map. An unannotated dataJson string holds the
 * payload as raw JSON text. dataJsonString() chooses between the two, preferring the map whenever
 * it has entries.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.lib.push.PushSender;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class DsmnUserRemotePush {
    @Expose @SerializedName("pushid")
    private String pushId = "";
    @Expose @SerializedName("robot_serial_no")
    private String robotSerialNo = "";
    @Expose @SerializedName("elder_user_id")
    private String elderUserId = "";
    @Expose @SerializedName("user_id")
    private String userId = "";
    @Expose @SerializedName("cmd")
    private int cmd = 0;
    @Expose @SerializedName("sender")
    private PushSender sender = new PushSender();
    /**
     * With Gson's default handling, JSON numbers parsed into this Object-valued map arrive as
     * Double, so {"n":1} reads back as 1.0.
     */
    @Expose @SerializedName("data")
    private HashMap<String, Object> data = new HashMap<String, Object>();

    private String dataJson = "";

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String elderUserId) {
        this.elderUserId = elderUserId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public PushSender getSender() {
        return sender;
    }

    public void setSender(PushSender sender) {
        this.sender = sender;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public String getRobotSerialNo() {
        return robotSerialNo;
    }

    public void setRobotSerialNo(String robotSerialNo) {
        this.robotSerialNo = robotSerialNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the map serialized by a plain Gson when it has at least one entry, so {"a":"b"}
     * gives the text {"a":"b"}. With an empty map it returns dataJson unchanged, which is empty
     * unless setDataJson was called.
     */
    public String dataJsonString() {
        if (data.size() > 0) {
            return new Gson().toJson(data);
        }

        return dataJson;    // fall back to the raw JSON string when the data map is empty
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
