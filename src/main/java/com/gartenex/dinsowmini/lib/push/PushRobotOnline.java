/*
 * Models the push sent when a robot comes online, with the command fixed to ROBOT_ONLINE by the
 * constructor. create parses the JSON payload into the typed data object and copies the sender and
 * routing ids onto a new push. It returns null when parsing fails. process records the push, then
 * acts only when the push carries an elder id: it stores an elder notification, announces the
 * insert and broadcasts the push.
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
import com.gartenex.dinsowmini.lib.push.data.PushRobotOnlineData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushRobotOnline extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushRobotOnline";

    @Expose
    @SerializedName("data")
    private PushRobotOnlineData data = new PushRobotOnlineData();
    public PushRobotOnline() {
        setCmd(PushCmds.ROBOT_ONLINE);
    }
    public PushRobotOnlineData getData() {
        return data;
    }
    public void setData(PushRobotOnlineData data) {
        this.data = data;
    }

    @Override
    public String getNotificationBodyText(Context context) {
        // Always the same caption, independent of the payload.
        return context.getString(R.string.caption_notification_robot_online);
    }

    @Override
    public void log(String logKey) {
        super.log(logKey);
        data.log(logKey);
    }

    @Override
    public void process(Context context) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(logKey);
            // The push is recorded before the elder check, so it is stored even when the elder id
            // is empty.
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
            // Uses the elder id that create set on the push rather than one from the payload, and
            // makes no lookup of local elders.
            if (getDataElderUserId().length() > 0) {
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, getDataElderUserId());
                int n = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // Only a non-zero count from the insert triggers the entity-changed broadcast.
                if (n != 0) {
                    // notification save to db success.
                    // broadcast entity data changed too all subscribers.
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }
                // Inside the elder-id check, so a push with an empty elder id is recorded but
                // never broadcast.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        }
        catch (DsmnException e) {
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }

    /**
     * Returns null when the payload cannot be turned into a PushRobotOnlineData. Unlike the alert
     * factory, the elder id is kept only on the push and is not copied into the data object.
     */
    public static PushRobotOnline create(PushSender sender,
                                         JSONObject data,
                                         String pushId,
                                         String robotSerialNo,
                                         String elderUserId,
                                         String userId)
    {
        PushRobotOnline robotOnline = null;
        PushRobotOnlineData pushDataObj = PushRobotOnlineData.create(data.toString());
        if (pushDataObj != null) {
            robotOnline = new PushRobotOnline();
            robotOnline.setPushId(pushId);
            robotOnline.getSender().copyData(sender);
            robotOnline.setDataElderUserId(elderUserId);
            robotOnline.setDataUserId(userId);
            robotOnline.setDataRobotSerialNo(robotSerialNo);
            robotOnline.setData(pushDataObj);
        }
        return robotOnline;
    }
    @Override
    public IPushData getDataObject() {
        return data;
    }
}
