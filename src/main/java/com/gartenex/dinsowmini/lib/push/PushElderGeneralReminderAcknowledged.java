/*
 * Handles a push saying an elder acknowledged a general reminder. `process` records the push and,
 * if the elder is stored locally, saves an elder notification built from this push. It announces
 * an entity insert when the returned count is not 0, then rebroadcasts the push. As an alertable
 * push it also supplies notification body text built from the reminder text.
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

/**
 * The payload type is PushElderGeneralReminderAlertedData, and IAlertablePush supplies the
 * notification body text.
 */
public class PushElderGeneralReminderAcknowledged extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushElderGeneralReminderAcknowledged";

    @Expose
    @SerializedName("data")
    private PushElderGeneralReminderAlertedData data = new PushElderGeneralReminderAlertedData();

    //region Constructor
    public PushElderGeneralReminderAcknowledged() {
        super();

        // The cmd is fixed, and `process` passes it on when storing the notification.
        this.setCmd(PushCmds.ELDER_GENERAL_REMINDER_ACKNOWLEDGED);
    }
    //endregion

    //region Getter / Setter
    //region Data
    public PushElderGeneralReminderAlertedData getData() {
        return data;
    }

    public void setData(PushElderGeneralReminderAlertedData data) {
        this.data = data;
    }
    //endregion
    //endregion

    //region Static Method
    public static PushElderGeneralReminderAcknowledged create(PushSender sender, JSONObject dataObj, String id, String robotSerialNo, String elderUserId, String userId) {
        PushElderGeneralReminderAcknowledged push = null;
        // When this returns null, `create` returns null and callers must check.
        PushElderGeneralReminderAlertedData pushData = PushElderGeneralReminderAlertedData.create(dataObj.toString());

        if (pushData != null) {
            push = new PushElderGeneralReminderAcknowledged();

            push.setPushId(id);
            push.getSender().copyData(sender);
            push.setDataElderUserId(elderUserId);
            push.setDataUserId(userId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(pushData);
        }

        return push;
    }
    //endregion

    //region Implement Push
    @Override
    public void log(String logKey) {
        super.log(logKey);

        data.log(logKey);
    }
    //endregion

    //region Implement IAlertablePush
    @Override
    public String getNotificationBodyText(Context context) {
        // The localized caption is used as a format string, with the reminder text from the
        // payload as its argument.
        return String.format(context.getString(R.string.caption_notification_reminder_acknowledge), data.getReminderText());
    }
    //endregion

    //region Implement ProcessablePush
    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try {
            log(logKey);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            final PushElderGeneralReminderAcknowledged me = this;

            DsmnDbDataAccess.getUser(context);

            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0) {
                // The notification is built from this push itself plus the payload's elder user
                // id.
                DsmnElderNotification notification = DsmnElderNotification.createWithPushObj(
                        this,
                        data.getElderUserId()
                );
                // A returned count of 0 is taken to mean nothing was inserted.
                long insertCount = DsmnDbDataAccess.addElderNotification(context, notification.getElderUserId(), this.getCmd(), notification);

                if (insertCount != 0) {
                    // Entity listeners receive an INSERT change for this elder's notifications.
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.getElderUserId()));
                }

                // The push is broadcast whenever the elder exists and no exception occurred, even
                // if nothing was inserted.
                LocalBroadcastUtils.broadcastPushObject(me);
            }
        } catch (DsmnException e) {
            // Database and other errors are only logged and not rethrown.
            Logger.e(CLASSNAME, "process", "database error.", e);
        } catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
    //endregion

    //region Implement Push
    @Override
    public IPushData getDataObject() {
        return data;
    }
    //endregion

}
