/*
 * Turns a push reporting an unacknowledged reminder into a typed object and applies it. create
 * parses the JSON payload into the data object and fills in the envelope ids and sender, and
 * returns null if parsing returns null. process records the push and then looks up the elder named
 * in the payload. For a locally stored elder, it saves a notification entry, broadcasts an INSERT
 * change for that elder and then broadcasts the push. The alert text comes from its own localized
 * template with the reminder text inserted.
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
import com.gartenex.dinsowmini.lib.push.data.PushElderGeneralReminderNotAcknowledgeData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PushElderGeneralReminderNotAcknowledge extends Push implements IProcessablePush, IAlertablePush {

    private static final String CLASSNAME = "PushElderGeneralReminderNotAcknowledge";

    // Serialized by Gson under the "data" key; @Expose keeps it when unannotated fields are
    // excluded.
    @Expose
    @SerializedName("data")
    private PushElderGeneralReminderNotAcknowledgeData data;

    public PushElderGeneralReminderNotAcknowledge(){
        super();
        // The constructor gives a non-null empty payload and fixes the command to the
        // not-acknowledged value; create later swaps in the parsed payload.
        this.data = new PushElderGeneralReminderNotAcknowledgeData();

        this.setCmd(PushCmds.ELDER_GENERAL_REMINDER_IS_NOT_ACKNOWLEDGED);
    }

    public PushElderGeneralReminderNotAcknowledgeData getData(){
        return this.data;
    }

    public void setData(PushElderGeneralReminderNotAcknowledgeData data){
        this.data = data;
    }

    public static PushElderGeneralReminderNotAcknowledge create(PushSender pushSender, JSONObject pushData, String pushId,
                                                                String dataRobotSerialNo, String dataElderUserId, String dataUserId){
        PushElderGeneralReminderNotAcknowledge pushObj = null;

        // Parsing works on the JSON text; when it returns null no object is created and the caller
        // gets null.
        PushElderGeneralReminderNotAcknowledgeData data = PushElderGeneralReminderNotAcknowledgeData.create(pushData.toString());

        if (data != null){
            pushObj = new PushElderGeneralReminderNotAcknowledge();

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
        // Uses a different template from the alert push, so the two notifications read differently
        // while both embed the same reminder text; for a template "Not acknowledged: %s" and text
        // "Walk" the result is "Not acknowledged: Walk".
        return String.format(context.getString(R.string.caption_notification_reminder_not_acknowledge), data.getReminderText());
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
            // The elder must be present in the local database; otherwise nothing beyond
            // processRemotePush happens for this push.
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
                isElderExist = true;

            if (isElderExist) {
                // add to elder notification
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                // Only a nonzero insert result leads to the entity-changed broadcast; a zero
                // result skips it silently.
                if (DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), this.getCmd(), elderNotification) != 0) {
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }

                // Sent after the optional change broadcast and independent of the insert result.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            // Errors from any step are logged here and not rethrown, so later steps are skipped
            // without the caller knowing.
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
