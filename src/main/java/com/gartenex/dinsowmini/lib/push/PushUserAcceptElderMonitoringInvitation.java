/*
 * Models the push sent when a user accepts an invitation to monitor an elder, with the command
 * fixed by the constructor. create parses the JSON payload into the typed data, which carries a
 * user id, a user name and an elder id, and copies the sender and routing ids onto a new push.
 * process records the push, then compares the payload's user id with the current local user. Only
 * when they differ and the elder is known locally does it store a notification, announce the
 * insert and broadcast the push. The caption inserts the payload's user name.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushUserAcceptElderMonitoringInvitationData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushUserAcceptElderMonitoringInvitation extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushUserAcceptElderMonitoringInvitation";

    @Expose
    @SerializedName("data")
    private PushUserAcceptElderMonitoringInvitationData data = new PushUserAcceptElderMonitoringInvitationData();
    public PushUserAcceptElderMonitoringInvitation() {
        setCmd(PushCmds.USER_ACCEPT_ELDER_MONITORING_INVITATION);
    }

    public PushUserAcceptElderMonitoringInvitationData getData() {
        return data;
    }

    public void setData(PushUserAcceptElderMonitoringInvitationData data) {
        this.data = data;
    }
    /**
     * Returns null when the payload does not parse into invitation data. The elder id passed here
     * is set on the push only, while process reads the elder id from the payload data.
     */
    public static PushUserAcceptElderMonitoringInvitation create(PushSender sender,
                                                                 JSONObject data,
                                                                 String pushId,
                                                                 String robotSerialNo,
                                                                 String elderUserId,
                                                                 String userId)
    {
        PushUserAcceptElderMonitoringInvitation pushObj = null;
        PushUserAcceptElderMonitoringInvitationData pushDataObj = PushUserAcceptElderMonitoringInvitationData.create(data.toString());
        if (pushDataObj != null) {
            pushObj = new PushUserAcceptElderMonitoringInvitation();
            pushObj.setPushId(pushId);
            pushObj.getSender().copyData(sender);
            pushObj.setDataElderUserId(elderUserId);
            pushObj.setDataUserId(userId);
            pushObj.setDataRobotSerialNo(robotSerialNo);
            pushObj.setData(pushDataObj);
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
        // The caption resource is used as a format string, with the payload's user name as
        // argument.
        return String.format(context.getString(R.string.caption_notification_user_accept_to_be_caregiver), data.getUserName());
    }

    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(logKey);
            // Recorded before the user comparison, so the push is stored even when it is the
            // current user's own acceptance.
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());

            // The current user comes from the local database, and the comparison is on user ids
            // only.
            DsmnUser currentUser = DsmnDbDataAccess.getUser(context);
            if (data.getUserId().equals(currentUser.getUserId()) == false) {
                // only handled when another user accepted; the current user's own acceptance is skipped.
                List<DsmnElder> elderList = DsmnDbDataAccess.getElder(context, data.getElderUserId());
                // A null or empty list means the elder is not known locally, so neither the
                // notification nor the push broadcast happens.
                if (elderList != null) {
                    if (elderList.size() > 0) {
                        // send notification.
                        DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                        int n = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                        // Only a non-zero insert count triggers the entity-changed broadcast.
                        if (n != 0) {
                            // notification save to db success.
                            // broadcast entity data changed too all subscribers.
                            LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                        }

                        // Sent whenever the elder was found, even when the insert returned zero.
                        LocalBroadcastUtils.broadcastPushObject(this);
                    }
                }
            }
        }
        catch (DsmnException e) {
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }

    @Override
    public IPushData getDataObject() {
        return data;
    }
}
