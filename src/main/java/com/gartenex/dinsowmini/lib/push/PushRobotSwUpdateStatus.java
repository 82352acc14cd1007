/*
 * Models the push reporting the state of a robot software update, with the command fixed by the
 * constructor. The payload's status field decides the caption: the start value gives the start
 * caption and every other value gives the finish caption. create builds the push from the JSON
 * payload and the routing ids, or returns null when parsing fails. process records the push. When
 * an elder id is set, it also stores an elder notification, announces the insert and broadcasts
 * the push.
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
import com.gartenex.dinsowmini.lib.push.data.PushRobotSwUpdateStatusData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushRobotSwUpdateStatus extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushRobotSwUpdateStatus";

    @Expose
    @SerializedName("data")
    private PushRobotSwUpdateStatusData data = new PushRobotSwUpdateStatusData();
    public PushRobotSwUpdateStatus() {
        setCmd(PushCmds.ROBOT_SOFTWARE_UPDATE_STATUS);
    }
    public PushRobotSwUpdateStatusData getData() {
        return data;
    }
    public void setData(PushRobotSwUpdateStatusData data) {
        this.data = data;
    }

    @Override
    public String getNotificationBodyText(Context context) {
        // A two-way choice: only SOFTWARE_UPDATE_STATUS_START selects the start text, so any other
        // status value is shown with the finish caption.
        return (data.getStatus() == PushRobotSwUpdateStatusData.SOFTWARE_UPDATE_STATUS_START) ? context.getString(R.string.caption_notification_robot_software_update_start) : context.getString(R.string.caption_notification_robot_software_update_finish);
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
            // Recorded before the elder check, so every processed push is written even without an
            // elder id.
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
            // An empty elder id skips both the notification and the push broadcast. No lookup of
            // local elders is made.
            if (getDataElderUserId().length() > 0) {
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, getDataElderUserId());
                int n = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // A zero count means the row was not added, so no entity-changed broadcast is
                // sent.
                if (n != 0) {
                    // notification save to db success.
                    // broadcast entity data changed too all subscribers.
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }
                // Only reached with a non-empty elder id, whatever the insert count was.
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
     * Returns null when the payload cannot be parsed into status data. The elder id given here is
     * the one process later tests.
     */
    public static PushRobotSwUpdateStatus create(PushSender sender,
                                                 JSONObject data,
                                                 String pushId,
                                                 String robotSerialNo,
                                                 String elderUserId,
                                                 String userId)
    {
        PushRobotSwUpdateStatus robotSwUpStatus = null;
        PushRobotSwUpdateStatusData pushDataObj = PushRobotSwUpdateStatusData.create(data.toString());
        if (pushDataObj != null) {
            robotSwUpStatus = new PushRobotSwUpdateStatus();
            robotSwUpStatus.setPushId(pushId);
            robotSwUpStatus.getSender().copyData(sender);
            robotSwUpStatus.setDataElderUserId(elderUserId);
            robotSwUpStatus.setDataUserId(userId);
            robotSwUpStatus.setDataRobotSerialNo(robotSerialNo);
            robotSwUpStatus.setData(pushDataObj);
        }
        return robotSwUpStatus;
    }
    @Override
    public IPushData getDataObject() {
        return data;
    }
}
