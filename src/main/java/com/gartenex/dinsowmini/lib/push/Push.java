/*
 * Base type for incoming push messages. It carries the command code and sender that are mapped by
 * Gson from the "cmd" and "sender" JSON keys, plus local fields set by code: push id, elder, user
 * and robot identifiers, a validity flag, and a processing status with its time. Subclasses set
 * cmd in their constructors and expose their payload through getDataObject. log writes the three
 * identifier fields and then hands the same key to the sender.
 */
package com.gartenex.dinsowmini.lib.push;

import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.utils.ILoggable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class Push implements ILoggable {
    public static final int SYNC_STATUS_NOT_SYNC = 0;
    public static final int SYNC_STATUS_SYNCED = 1;

    public static final int PROCESSING_STATUS_NOT_PROCESS = 0;
    public static final int PROCESSING_STATUS_PROCESSED = 1;

    // destination command
    @Expose(serialize = true, deserialize = true)
    @SerializedName("cmd")
    private int cmd = 0;

    // sender
    @Expose(serialize = true, deserialize = true)
    @SerializedName("sender")
    private PushSender sender = new PushSender();

    private String pushId;

    // data content
    private String dataElderUserId;
    private String dataRobotSerialNo;
    private String dataUserId;

    private boolean dataValid;

    /**
     * Holds one of the PROCESSING_STATUS values and starts as not processed.
     */
    private int processed = PROCESSING_STATUS_NOT_PROCESS;
    private String processedDt = "";

    /**
     * String fields start as "" instead of null, and dataValid starts false until a caller sets
     * it.
     */
    public Push(){
        pushId = "";
        dataElderUserId = "";
        dataRobotSerialNo = "";
        dataUserId = "";
        dataValid = false;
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

    public boolean isDataValid() {
        return dataValid;
    }

    public void setDataValid(boolean dataValid) {
        this.dataValid = dataValid;
    }

    public String getPushId(){
        return pushId;
    }
    public void setPushId(String pushId){
        this.pushId = pushId;
    }

    public String getDataElderUserId(){
        return dataElderUserId;
    }
    public void setDataElderUserId(String elderUserId){
        this.dataElderUserId = elderUserId;
    }

    public String getDataRobotSerialNo(){
        return dataRobotSerialNo;
    }
    public void setDataRobotSerialNo(String robotSerialNo){
        this.dataRobotSerialNo = robotSerialNo;
    }

    public String getDataUserId(){
        return dataUserId;
    }
    public void setDataUserId(String userId){
        this.dataUserId = userId;
    }

    public int getProcessed(){
        return processed;
    }
    public void setProcessed(int processed){
        this.processed = processed;
    }

    public String getProcessedDt(){
        return processedDt;
    }
    public void setProcessedDt(String processedDt){
        this.processedDt = processedDt;
    }

    /**
     * Subclasses return their typed payload, seen here only as IPushData.
     */
    public abstract IPushData getDataObject();

    // implementing ILoggable interface
    @Override
    public void log(String logKey) {
        Logger.d(String.format("%s data-robot-serial-no.: %s", logKey, this.dataRobotSerialNo));
        Logger.d(String.format("%s data-elder-user-id: %s", logKey, this.dataElderUserId));
        Logger.d(String.format("%s data-user-id: %s", logKey, this.dataUserId));
        // Logs the sender's fields under the same key so one push's entries can be grouped
        // together.
        this.sender.log(logKey);
    }
}
