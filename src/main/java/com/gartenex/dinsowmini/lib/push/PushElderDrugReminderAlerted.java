/*
 * Records and rebroadcasts the push sent when a drug reminder is raised for an elder. create
 * builds an instance from the JSON payload or returns null. process logs it and marks it processed
 * in the database by push id and command. Only if getElder returns rows for the payload's elder id
 * does it add an elder notification and broadcast. getNotificationBodyText maps the payload's
 * alert type and meal usage to a reminder caption. Apart from the captions and the command
 * ELDER_DRUG_REMINDER_ALERTED, the flow matches the acknowledged and not-acknowledged pushes.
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
import com.gartenex.dinsowmini.lib.push.data.PushElderDrugReminderAlertedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderDrugReminderAlerted extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME="PushElderDrugReminderAlerted";

    /**
     * Gson reads this from the "data" key; the same payload class also backs the acknowledged
     * push.
     */
    @Expose
    @SerializedName("data")
    private PushElderDrugReminderAlertedData data;

    public PushElderDrugReminderAlertedData getData() {
        return data;
    }

    public void setData(PushElderDrugReminderAlertedData data) {
        this.data = data;
    }

    /**
     * Starts with an empty payload so methods that read data work before setData runs. The command
     * set here is the one process later reports to the database.
     */
    public PushElderDrugReminderAlerted(){
        super();
        data = new PushElderDrugReminderAlertedData();
        setCmd(PushCmds.ELDER_DRUG_REMINDER_ALERTED);
    }

    /**
     * Returns null when the payload parser gives null, so callers must check. Ids are set through
     * the base class setters before the parsed payload replaces the default one.
     */
    public static PushElderDrugReminderAlerted create(PushSender sender, JSONObject pushObj, String pushID, String robotSerialNo, String elderUserId, String userId){
        PushElderDrugReminderAlerted pushObject = null;
        PushElderDrugReminderAlertedData pushData = PushElderDrugReminderAlertedData.create(pushObj.toString());
        if(pushData != null) {
            pushObject = new PushElderDrugReminderAlerted();
            pushObject.setPushId(pushID);
            pushObject.getSender().copyData(sender);
            pushObject.setDataElderUserId(elderUserId);
            pushObject.setDataUserId(userId);
            pushObject.setDataRobotSerialNo(robotSerialNo);
            pushObject.setData(pushData);
        }
        return pushObject;
    }

    /**
     * Logs base fields before the payload, under one key.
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
     * Returns an empty string for alert types other than 0 to 5. For types 3 to 5 meal usage is
     * ignored, so type 3 with usage 2 still gives the bedtime caption. For types 0 to 2, a usage
     * of 1 or 2 picks before or with meal, and anything else picks after meal; for example, type 1
     * with usage 0 gives the lunch after-meal caption.
     */
    @Override
    public String getNotificationBodyText(Context context) {
        String bodyText = "";
        int alertedMealTime = data.getAlertedType();
        int alertedMealUsage = data.getAlertedMealUsage();
        // meal time: 0 breakfast, 1 lunch, 2 dinner, 3 bedtime, 4 every 4 hours, 5 every 6 hours
        // meal usage: 1 before meal, 2 with meal, otherwise after meal
        if(alertedMealTime == 0) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_before_meal);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_with_meal);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_after_meal);
            }
        }
        else if(alertedMealTime == 1) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_before_meal);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_with_meal);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_after_meal);
            }
        }
        else if(alertedMealTime == 2) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_before_meal);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_with_meal);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_after_meal);
            }
        }
        else if(alertedMealTime == 3) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_bedtime);
        }
        else if(alertedMealTime == 4) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_4hours);
        }
        else if(alertedMealTime == 5) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_6hours);
        }
        return bodyText;
    }

    /**
     * Both catch blocks only log, so failures never reach the caller; if processRemotePush throws,
     * the elder check, insert and broadcasts are all skipped. Because marking happens first, a
     * push for an elder that getElder does not return is still marked processed while nothing is
     * stored or broadcast.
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
                // The insert and the change broadcast use the elder id read back from the built
                // notification rather than the payload's.
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                long insertCount = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // Only a nonzero count triggers the INSERT change broadcast; the push broadcast below
                // is sent either way.
                if (insertCount != 0){
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }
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
