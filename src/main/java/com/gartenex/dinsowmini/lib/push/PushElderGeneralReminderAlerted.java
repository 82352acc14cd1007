/*
 * Turns a reminder-alert push message into a typed object and applies it on the device. The static
 * create method parses the JSON payload and copies the envelope fields, and returns null when
 * parsing yields nothing. process records the push and then checks that the named elder is stored
 * locally. Only if the elder is stored does it save a notification entry and broadcast both the
 * entity change and the push. getNotificationBodyText builds the alert text from a localized
 * template.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushElderGeneralReminderAlertedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushElderGeneralReminderAlerted extends Push implements IProcessablePush, IAlertablePush {

    private static final String CLASSNAME = "PushElderGeneralReminderAlerted";

    // Gson maps this field to the "data" key, and @Expose keeps it when Gson is set to skip fields
    // without that annotation.
    @Expose
    @SerializedName("data")
    private PushElderGeneralReminderAlertedData data;

    // Starts with an empty data object and a fixed command, so a bare instance has non-null data
    // until setData is given null.
    public PushElderGeneralReminderAlerted(){
        super();
        this.data = new PushElderGeneralReminderAlertedData();

        this.setCmd(PushCmds.ELDER_GENERAL_REMINDER_ALERTED);
    }

    public PushElderGeneralReminderAlertedData getData(){
        return this.data;
    }

    public void setData(PushElderGeneralReminderAlertedData data){
        this.data = data;
    }

    public static PushElderGeneralReminderAlerted create(PushSender pushSender, JSONObject pushData, String pushId,
                                                        String dataRobotSerialNo, String dataElderUserId, String dataUserId){
        PushElderGeneralReminderAlerted pushObj = null;

        // The JSON object is handed over as text; a null parse result makes this method return
        // null instead of a half-filled push.
        PushElderGeneralReminderAlertedData data = PushElderGeneralReminderAlertedData.create(pushData.toString());

        if (data != null){
            pushObj = new PushElderGeneralReminderAlerted();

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
        super.log(logKey);

        data.log(logKey);
    }

    @Override
    public String getNotificationBodyText(Context context) {
        // The reminder text fills the template's format slot; a template "Reminder: %s" with text
        // "Take medicine" gives "Reminder: Take medicine".
        return String.format(context.getString(R.string.caption_notification_reminder), data.getReminderText());
    }

    @Override
    public void process(Context context) {
        final String LOGKEY = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try{
            this.log(LOGKEY);

            // remote push processing
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            // processRemotePush has already run at this point, so a push for an elder who is not
            // stored locally still reaches it and only skips the steps below.
            boolean isElderExist = false;
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
                isElderExist = true;

            if (isElderExist) {
                // add to elder notification
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                // A nonzero insert result triggers an INSERT change broadcast keyed by the elder
                // id.
                if (DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), this.getCmd(), elderNotification) != 0) {
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }

                // The push is broadcast whenever the elder exists, even when the insert returned
                // zero.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            // Neither catch rethrows, so a failure only ends processing early and is logged; the
            // caller of process never sees it.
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
