/*
 * Holds the push payload for a robot factory reset. It names the robot, its elder user and owner
 * user, and carries a pubsub node string. create builds an instance from the JSON text with Gson,
 * toDataString writes it back under the same snake_case keys, and log prints all four values.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushRobotFactoryResetData implements IPushData {

    @SerializedName("robot_serial_no")
    @Expose
    private String robotSerialNo;

    @SerializedName("elder_user_id")
    @Expose
    private String elderUserId;

    @SerializedName("owner_user_id")
    @Expose
    private String ownerUserId;

    /**
     * Carried as opaque text, read from and written to the key "ejb_pubsub_node". Nothing in this
     * class interprets or checks it.
     */
    @SerializedName("ejb_pubsub_node")
    @Expose
    private String ejbPubsubNode;

    /**
     * Every field starts as "" rather than null, so a payload missing a key still gives "" from
     * its getter. An explicit JSON null, however, overwrites the default with null.
     */
    public PushRobotFactoryResetData() {
        this.robotSerialNo = "";
        this.elderUserId = "";
        this.ownerUserId = "";
        this.ejbPubsubNode = "";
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

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getEjbPubsubNode() {
        return ejbPubsubNode;
    }

    public void setEjbPubsubNode(String ejbPubsubNode) {
        this.ejbPubsubNode = ejbPubsubNode;
    }

    @Override
    public String toDataString() {
        // The output keys match the ones create reads, so toDataString followed by create
        // reproduces the same four values.
        return new Gson().toJson(this);
    }

    @Override
    public void log(String tag) {
        Logger.d(String.format("%s robot-serial-no.: %s", tag, this.getRobotSerialNo()));
        Logger.d(String.format("%s elder-user-id: %s", tag, this.getElderUserId()));
        Logger.d(String.format("%s owner-user-id: %s", tag, this.getOwnerUserId()));
        Logger.d(String.format("%s ejb-pubsub-node: %s", tag, this.getEjbPubsubNode()));
    }

    public static PushRobotFactoryResetData create(String dataString) {
        // Throws JsonSyntaxException on malformed JSON and returns null for null or empty input,
        // so the result needs a null check before any getter is called.
        return new Gson().fromJson(dataString, PushRobotFactoryResetData.class);
    }
}
