/*
 * Handles the push saying a drug reminder went unacknowledged by the elder. create parses the JSON
 * with the not-acknowledge payload class and returns null when that parse gives null. process logs
 * the push and marks it processed by push id and command. When getElder finds rows for the
 * payload's elder id, process inserts an elder notification, broadcasts an INSERT change if a row
 * was added, and broadcasts the push itself. getNotificationBodyText maps alert type and meal
 * usage to a not-acknowledged caption, and the command ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED set
 * in the constructor goes with each database call.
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
import com.gartenex.dinsowmini.lib.push.data.PushElderDrugReminderNotAcknowledgeData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderDrugReminderNotAcknowledge extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME="PushElderDrugReminderNotAcknowledge";

    /**
     * Uses its own payload class, unlike the alerted and acknowledged pushes, yet process and the
     * caption code read elder id, alert type and meal usage from it the same way.
     */
    @Expose
    @SerializedName("data")
    private PushElderDrugReminderNotAcknowledgeData data;

    public PushElderDrugReminderNotAcknowledgeData getData() {
        return data;
    }

    public void setData(PushElderDrugReminderNotAcknowledgeData data) {
        this.data = data;
    }

    /**
     * The default payload keeps data non-null on a new instance until setData swaps it.
     */
    public PushElderDrugReminderNotAcknowledge(){
        super();
        data = new PushElderDrugReminderNotAcknowledgeData();
        setCmd(PushCmds.ELDER_DRUG_REMINDER_IS_NOT_ACKNOWLEDGED);
    }

    /**
     * A null result means the payload parser gave null, and no push is built then. Otherwise the
     * sender is copied into this object's own sender, and the ids go through the base class
     * setters.
     */
    public static PushElderDrugReminderNotAcknowledge create(PushSender sender, JSONObject pushObj, String pushID, String robotSerialNo, String elderUserId, String userID){
        PushElderDrugReminderNotAcknowledge pushObject = null;
        PushElderDrugReminderNotAcknowledgeData pushData = PushElderDrugReminderNotAcknowledgeData.create(pushObj.toString());
        if(pushData != null) {
            pushObject = new PushElderDrugReminderNotAcknowledge();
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
     * Base push fields are logged before payload fields, sharing one key.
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
     * Outside types 0 to 5 the caption is an empty string, which callers get instead of an error.
     * Types 0 to 2 branch on meal usage, where 1 and 2 mean before and with meal and any other
     * value, say 5, means after meal. For example, type 0 with usage 5 gives the breakfast
     * after-meal not-acknowledge caption. Types 3 to 5 ignore usage.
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
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_before_meal_not_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_with_meal_not_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_breakfast_after_meal_not_acknowledge);
            }
        }
        else if(alertedMealTime == 1) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_before_meal_not_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_with_meal_not_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_lunch_after_meal_not_acknowledge);
            }
        }
        else if(alertedMealTime == 2) {
            if(alertedMealUsage == 1){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_before_meal_not_acknowledge);
            }
            else if(alertedMealUsage == 2){
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_with_meal_not_acknowledge);
            }
            else{
                bodyText = context.getString(R.string.caption_notification_drug_alert_dinner_after_meal_not_acknowledge);
            }
        }
        else if(alertedMealTime == 3) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_bedtime_not_acknowledge);
        }
        else if(alertedMealTime == 4) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_4hours_not_acknowledge);
        }
        else if(alertedMealTime == 5) {
            bodyText = context.getString(R.string.caption_notification_drug_alert_every_6hours_not_acknowledge);
        }
        return bodyText;
    }

    /**
     * Errors are logged and swallowed by the two catch blocks, so a caller cannot tell that
     * processing failed. The mark-processed call runs before the elder check, and a throw from
     * that call stops the rest. An elder id with no rows leaves the push marked, but with no
     * stored notification and no broadcast.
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
                // The insert and the INSERT change broadcast key on the elder id taken from the
                // built notification.
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                long insertCount = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // A zero count means nothing was inserted, so no INSERT change goes out, but the push
                // broadcast below still does.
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
