/*
 * Carries one push alert: target ids, the robot serial, a numeric command, the sender and a
 * free-form data map, each mapped to a snake_case JSON key through Gson annotations. Callers fill
 * it through the setters. dataJsonString turns only the data map into a JSON string of its own.
 */
package com.gartenex.dinsowmini.core.data;

import com.gartenex.dinsowmini.lib.push.PushSender;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Used to create and send push alert to elder user id.
 * elder_user_id: id of eldery user to be received alert
 */
public class DsmnPushAlert {
    @Expose
    @SerializedName("pushid")
    private String pushId;
    @Expose
    @SerializedName("robot_serial_no")
    private String robotSerialNo;
    @Expose
    @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose
    @SerializedName("user_id")
    private String userId;
    @Expose
    @SerializedName("cmd")
    private int cmd;
    @Expose
    @SerializedName("sender")
    private PushSender sender;
    @Expose
    @SerializedName("data")
    private HashMap<String, Object> data;

    /**
     * Every string starts empty, and sender and data start as new objects, so the getters return
     * null only after a setter has stored null.
     */
    public DsmnPushAlert(){
        this.pushId = "";
        this.robotSerialNo = "";
        this.elderUserId = "";
        this.userId = "";
        this.cmd = 0;
        this.sender = new PushSender();
        this.data = new HashMap<>();
    }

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

    /**
     * Returns the live map, so entries put through it change what dataJsonString produces.
     */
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

    public String dataJsonString() {
        String s = "";
        if (data.size() > 0) {
            Gson gson = new Gson();
            s = gson.toJson(data);
        }
        return s;
    }
}
