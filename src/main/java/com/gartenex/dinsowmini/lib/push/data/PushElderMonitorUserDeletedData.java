/*
 * Holds five strings about a monitor user linked to an elder: the elder's id and name, a sender
 * name, and the monitor user's id and name, each under a snake_case key from @SerializedName.
 * create parses them with Gson, toDataString writes them back, and log prints them. Fields whose
 * key is missing from the payload keep the "" set by the constructor.
 */
package com.gartenex.dinsowmini.lib.push.data;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.push.IPushData;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushElderMonitorUserDeletedData implements IPushData{

    /* ATTRIBUTES */
    @Expose @SerializedName("elder_user_id")
    private String elderUserId;
    @Expose @SerializedName("monitor_user_id")
    private String monitorUserId;
    @Expose @SerializedName("monitor_user_name")
    private String monitorUserName;

    /**
     * The two name fields travel alongside the ids under sender_user_name and elder_user_name. A
     * payload lacking them leaves "" for each, and Gson ignores keys it has no field for.
     */
    @Expose @SerializedName("sender_user_name")
    private String senderUserName;
    @Expose @SerializedName("elder_user_name")
    private String elderUserName;

    /* INITIALIZE */
    public PushElderMonitorUserDeletedData(){
        elderUserId = "";
        monitorUserId = "";
        monitorUserName = "";
        senderUserName = "";
        // Gson runs this constructor before filling fields, so only keys present in the payload
        // overwrite these values, and an explicit null overwrites them with null.
        elderUserName = "";
    }

    /* GETTER AND SETTER */
    public String getElderUserId() {
        return elderUserId;
    }

    public void setElderUserId(String value) {
        this.elderUserId = value;
    }

    public String getMonitorUserId() {
        return monitorUserId;
    }

    public void setMonitorUserId(String value) {
        this.monitorUserId = value;
    }

    public String getMonitorUserName() {
        return monitorUserName;
    }

    public void setMonitorUserName(String value) {
        this.monitorUserName = value;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public void setSenderUserName(String value) {
        this.senderUserName = value;
    }

    public String getElderUserName() {
        return elderUserName;
    }

    public void setElderUserName(String value) {
        this.elderUserName = value;
    }

    /* CONVERSION */
    @Override
    public String toDataString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /* LOG */
    @Override
    public void log(String id) {
        // Lines are printed elder first, then sender, then monitor user, an order unrelated to the
        // field declarations. Null names print as "null" through %s.
        Logger.d(String.format("%s elder-user-id: %s", id, elderUserId));
        Logger.d(String.format("%s elder-user-name: %s", id, elderUserName));
        Logger.d(String.format("%s sender-user-name: %s", id, senderUserName));
        Logger.d(String.format("%s monitor-user-id: %s", id, monitorUserId));
        Logger.d(String.format("%s monitor-user-name: %s", id, monitorUserName));
    }

    /* FACTORY */
    public static PushElderMonitorUserDeletedData create(String dataString){
        Gson gson = new Gson();
        // Null or empty input returns null rather than an instance; malformed JSON throws
        // JsonSyntaxException.
        return gson.fromJson(dataString, PushElderMonitorUserDeletedData.class);
    }
}
