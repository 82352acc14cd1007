/*
 * Models a robot alert push whose command code is chosen by the caller, so one class covers the
 * emergency call, seem-wake-up, out-of-bed, no-movement and disappear alerts. The static factory
 * parses the JSON payload into the typed data object and copies the sender and the routing ids
 * onto the push. It returns null when parsing yields nothing. process records the push id and
 * command in the database. It stores an elder notification only when the payload's elder id
 * matches an elder found locally, then broadcasts the push itself. getNotificationBodyText picks
 * the alert caption by the same command code.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushRobotNotificationData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushRobotNotification extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushRobotNotification";

    /**
     * Serialized under the key "data". It starts as an empty object so the field is non-null
     * before create or setData replaces it.
     */
    @Expose
    @SerializedName("data")
    private PushRobotNotificationData data = new PushRobotNotificationData();
    /**
     * The command code is stored as given and is not checked here. Only the five alert codes
     * handled in getNotificationBodyText yield a caption.
     */
    public PushRobotNotification(int cmd) {
        setCmd(cmd);
    }
    public PushRobotNotificationData getData() {
        return data;
    }
    public void setData(PushRobotNotificationData data) {
        this.data = data;
    }

    /**
     * Returns null when PushRobotNotificationData.create yields null for the payload text, so
     * callers must check the result. The parsed data object is swapped in after the elder, user
     * and serial ids are set on the push. The elder id is then also written into the data object,
     * because process reads the elder id from the data and not from the push.
     */
    public static PushRobotNotification create(int cmd,
                                               PushSender sender,
                                               JSONObject data,
                                               String pushId,
                                               String robotSerialNo,
                                               String elderUserId,
                                               String userId)
    {
        PushRobotNotification robotNotification = null;
        PushRobotNotificationData pushDataObj = PushRobotNotificationData.create(data.toString());
        if (pushDataObj != null) {
            robotNotification = new PushRobotNotification(cmd);
            robotNotification.setPushId(pushId);
            robotNotification.getSender().copyData(sender);
            robotNotification.setDataElderUserId(elderUserId);
            robotNotification.setDataUserId(userId);
            robotNotification.setDataRobotSerialNo(robotSerialNo);
            robotNotification.setData(pushDataObj);
            robotNotification.getData().setElderUserId(elderUserId);
        }
        return robotNotification;
    }

    @Override
    public void log(String logKey) {
        super.log(logKey);
        Logger.d(String.format("%s cmd: %d", logKey, getCmd()));
        data.log(logKey);
    }

    @Override
    public String getNotificationBodyText(Context context) {
        // Maps the command to a caption. Any other command, for example ROBOT_ONLINE, falls
        // through the switch and returns an empty string.
        switch (getCmd()) {
            case PushCmds.ROBOT_EMERGENCY_CALL:
                return context.getResources().getString(R.string.caption_notification_emergency);

            case PushCmds.ROBOT_SEEM_WAKE_UP:
                return context.getResources().getString(R.string.caption_notification_pass_line);

            case PushCmds.ROBOT_SEEM_OUT_FROM_BED:
                return context.getString(R.string.caption_notification_seem_out_from_bed);

            case PushCmds.ROBOT_NO_MOVEMENT:
                return context.getString(R.string.caption_notification_no_movement);

            case PushCmds.ROBOT_DISAPPEAR:
                return context.getString(R.string.caption_notification_disappear);
        }
        return "";
    }

    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(logKey);
            // The push id and command are recorded before any elder handling, so the push is
            // recorded even when no notification is stored.
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
            DsmnDbDataAccess.getUser(context);
            // An empty elder id in the payload skips the notification and goes straight to the
            // broadcast.
            if (data.getElderUserId().isEmpty() == false) {
                List<DsmnElder> monitorElderList = DsmnDbDataAccess.getElder(context, data.getElderUserId());
                // The notification is stored only when the elder id matches at least one local
                // elder. With an empty list nothing is stored, but the push is still broadcast.
                if (monitorElderList.size() > 0) {
                    // send notification.
                    DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                    int n = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                    // addElderNotification returns a count. Zero means nothing was saved, so
                    // subscribers are not told of a change.
                    if (n != 0) {
                        // notification save to db success.
                        // broadcast entity data changed too all subscribers.
                        LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                    }
                }
            }
            // Sent for every push that reaches this point, whether or not a notification was
            // saved. An exception earlier in the block skips it.
            LocalBroadcastUtils.broadcastPushObject(this);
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
