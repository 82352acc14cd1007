/*
 * Handles the push sent when a drug reminder is snoozed. Unlike the other drug reminder pushes, it
 * stores no elder notification and offers no caption, since it does not implement IAlertablePush.
 * process only logs, marks the push processed by push id and command, and broadcasts the push when
 * getElder returns rows for the payload's elder id.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderDrugReminderSnoozedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderDrugReminderSnoozed extends Push implements IProcessablePush {
    private static final String CLASSNAME="PushElderDrugReminderSnoozed";

    @Expose
    @SerializedName("data")
    private PushElderDrugReminderSnoozedData data;

    public PushElderDrugReminderSnoozedData getData() {
        return data;
    }

    public void setData(PushElderDrugReminderSnoozedData data) {
        this.data = data;
    }

    /**
     * The empty default payload keeps data non-null until setData. The command
     * ELDER_DRUG_REMINDER_SNOOZED set here is what process reports.
     */
    public PushElderDrugReminderSnoozed(){
        super();
        data = new PushElderDrugReminderSnoozedData();
        setCmd(PushCmds.ELDER_DRUG_REMINDER_SNOOZED);
    }

    /**
     * Returns null when the snoozed payload parser gives null, so callers must check before use.
     */
    public static PushElderDrugReminderSnoozed create(PushSender sender, JSONObject pushObj, String pushID, String robotSerialNo, String elderUserId, String userID){
        PushElderDrugReminderSnoozed pushObject = null;
        PushElderDrugReminderSnoozedData pushData = PushElderDrugReminderSnoozedData.create(pushObj.toString());
        if(pushData != null) {
            pushObject = new PushElderDrugReminderSnoozed();
            pushObject.setPushId(pushID);
            pushObject.getSender().copyData(sender);
            pushObject.setDataElderUserId(elderUserId);
            pushObject.setDataUserId(userID);
            pushObject.setDataRobotSerialNo(robotSerialNo);
            pushObject.setData(pushData);
        }
        return pushObject;
    }

    /**
     * Logs base fields, then payload fields, under the same key.
     */
    @Override
    public void log(String logKey) {
        super.log(logKey);
        data.log(logKey);
    }

    @Override
    public IPushData getDataObject() {
        return data;
    }

    /**
     * Both catch blocks log and swallow errors, so the caller sees no failure. Marking the push
     * processed happens first, so a push whose elder id finds no rows is marked but not broadcast.
     */
    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try{
            this.log(logKey);

            //set the push object remote status to processed
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());

            //get current user data
            DsmnDbDataAccess.getUser(context);

            //check if the pushed elder user owned by current user
            if(DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0) {
                //sustain the broadcast function
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        }
        catch(DsmnException dbExp){
            Logger.e(CLASSNAME, "process", "database error.", dbExp);
        }
        catch(Exception exp){
            Logger.e(CLASSNAME, "process", "error occurs.", exp);
        }
    }
}
