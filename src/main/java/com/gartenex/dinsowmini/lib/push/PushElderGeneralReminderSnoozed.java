/*
 * Turns a reminder-snoozed push into a typed object and, when processed, records it and broadcasts
 * it if the named elder is stored locally. Unlike the alert pushes, it writes no notification
 * entry and provides no notification text. create returns null when the payload cannot be parsed.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderGeneralReminderSnoozedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushElderGeneralReminderSnoozed extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderGeneralReminderSnoozed";

    // Gson field under the "data" key, kept by @Expose when unannotated fields are excluded.
    @Expose
    @SerializedName("data")
    private PushElderGeneralReminderSnoozedData data;

    public PushElderGeneralReminderSnoozed(){
        super();
        // A fresh instance holds an empty payload and the snoozed command, so log works before
        // setData is called.
        this.data = new PushElderGeneralReminderSnoozedData();

        this.setCmd(PushCmds.ELDER_GENERAL_REMINDER_SNOOZED);
    }

    public PushElderGeneralReminderSnoozedData getData(){
        return this.data;
    }

    public void setData(PushElderGeneralReminderSnoozedData data){
        this.data = data;
    }

    public static PushElderGeneralReminderSnoozed create(PushSender pushSender, JSONObject pushData, String pushId,
                                                         String dataRobotSerialNo, String dataElderUserId, String dataUserId){
        PushElderGeneralReminderSnoozed pushObj = null;

        // A null parse result means create returns null rather than an object with empty data.
        PushElderGeneralReminderSnoozedData data = PushElderGeneralReminderSnoozedData.create(pushData.toString());

        if (data != null){
            pushObj = new PushElderGeneralReminderSnoozed();

            pushObj.setPushId(pushId);
            pushObj.getSender().copyData(pushSender);
            pushObj.setDataElderUserId(dataElderUserId);
            pushObj.setDataUserId(dataUserId);
            pushObj.setDataRobotSerialNo(dataRobotSerialNo);
            pushObj.setData(data);
        }

        return pushObj;
    }

    @Override
    public void log(String logKey) {
        // The envelope is logged first, then the payload, both under the caller's key.
        super.log(logKey);

        data.log(logKey);
    }

    @Override
    public void process(Context context) {
        final String LOGKEY = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try{
            this.log(LOGKEY);

            // remote push processing
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            boolean isElderExist = false;
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
                isElderExist = true;

            // The only effect besides processRemotePush is this broadcast, and it is sent only for
            // a locally stored elder.
            if (isElderExist) {
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            // Failures are logged and swallowed; the broadcast does not happen if an earlier step
            // throws.
            Logger.e(CLASSNAME, "process", "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }

    @Override
    public IPushData getDataObject(){
        return this.data;
    }
}
