/*
 * Handles the push sent when an elder acknowledges a drug reminder. create parses the JSON into a
 * payload and returns null if parsing yields nothing. process then logs the push and marks it
 * processed by push id and command. When getElder finds at least one row for the payload's elder
 * id, process stores an elder notification and sends local broadcasts. getNotificationBodyText
 * turns the payload's alert type and meal usage into an acknowledgement caption, and the command
 * set in the constructor is the value process hands to the database calls.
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

/**
 * Uses the same payload class as PushElderDrugReminderAlerted, so both read alert type and meal
 * usage through identical getters.
 */
public class PushElderDrugReminderAcknowledged extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME="PushElderDrugReminderAcknowledged";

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
     * A fresh empty payload lets log, getNotificationBodyText and process run on a new instance
     * without a null data. The command is fixed here and not changed anywhere else in this class.
     */
    public PushElderDrugReminderAcknowledged(){
        super();
        data = new PushElderDrugReminderAlertedData();
        setCmd(PushCmds.ELDER_DRUG_REMINDER_ACKNOWLEDGED);
    }

    /**
     * Returns null rather than throwing when the payload parser gives null, so callers must check
     * the result. The JSON object reaches the parser in its string form. The sender is passed to
     * copyData on this push's own sender object rather than assigned to it.
     */
    public static PushElderDrugReminderAcknowledged create(PushSender sender, JSONObject pushObj, String pushID, String robotSerialNo, String elderUserId, String userID){
        PushElderDrugReminderAcknowledged pushObject = null;
        PushElderDrugReminderAlertedData pushData = PushElderDrugReminderAlertedData.create(pushObj.toString());
        if(pushData != null) {
            pushObject = new PushElderDrugReminderAcknowledged();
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
     * Writes the base push fields first and then the payload, both under the same key so the lines
     * can be matched up.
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
     * Gives an empty string when the alert type is outside 0 to 5. Meal usage only matters for
     * types 0 to 2, and any usage but 1 or 2, such as 0 or 3, falls to the after-meal caption. For
     * example, type 2 with usage 1 yields the dinner before-meal acknowledge caption, while type 4
     * with usage 2 yields the every-4-hours caption.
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
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_before_meal_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_with_meal_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_after_meal_acknowledge);
            }
        }
        else if(alertedMealTime == 1) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_before_meal_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_with_meal_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_after_meal_acknowledge);
            }
        }
        else if(alertedMealTime == 2) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_before_meal_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_with_meal_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_after_meal_acknowledge);
            }
        }
        else if(alertedMealTime == 3) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_bedtime_acknowledge);
        }
        else if(alertedMealTime == 4) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_4hours_acknowledge);
        }
        else if(alertedMealTime == 5) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_6hours_acknowledge);
        }
        return bodyText;
    }

    /**
     * Any DsmnException or other Exception is logged and swallowed, so callers get no sign of
     * failure, and a throw from processRemotePush skips every later step. The push is marked
     * processed before the elder check. A push whose elder id finds no rows is therefore still
     * marked, but produces no record and no broadcast.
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
                // The insert and the change broadcast below use the elder id read back from this
                // built notification, not the payload's.
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                long insertCount = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // A zero count means no row was added, so listeners get no INSERT change; the push
                // itself is still broadcast below.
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
