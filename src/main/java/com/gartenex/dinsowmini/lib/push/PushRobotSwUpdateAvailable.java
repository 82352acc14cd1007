/*
 * Models the push announcing that robot software updates are available, with the command fixed by
 * the constructor. create turns the JSON payload into the typed data object and copies the sender
 * and routing ids onto a new push, or returns null if parsing fails. process records the push in
 * the database and stores and announces an elder notification when an elder id is set. It
 * broadcasts the push in every case that reaches the end without an exception. The notification
 * caption is fixed and does not depend on the payload.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;
import android.text.TextUtils;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushRobotSwUpdateAvailableData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * send push from robot to notify there is software update(s) available.
 */
public class PushRobotSwUpdateAvailable extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushRobotSwUpdateAvailable";

    /**
     * Serialized under "data". It is initialized so that log and getDataObject have an object to
     * use before setData replaces it.
     */
    @Expose
    @SerializedName("data")
    private PushRobotSwUpdateAvailableData data = new PushRobotSwUpdateAvailableData();
    public PushRobotSwUpdateAvailable() {
        setCmd(PushCmds.ROBOT_SOFTWARE_UPDATE_AVAILABLE);
    }
    public PushRobotSwUpdateAvailableData getData() {
        return data;
    }
    public void setData(PushRobotSwUpdateAvailableData data) {
        this.data = data;
    }

    @Override
    public String getNotificationBodyText(Context context) {
        return context.getString(R.string.caption_notification_robot_software_update_available);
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
            // Recording the push id and command comes first, so the push is recorded even if no
            // notification follows.
            DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
            // A notification is created and stored only when an elder id is named.
            // No local elder lookup is made.
            if (!TextUtils.isEmpty(getDataElderUserId())) {
                DsmnElderNotification elderNotification = DsmnElderNotification.createWithPushObj(this, getDataElderUserId());
                int n = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), getCmd(), elderNotification);
                // The broadcast of the insert depends on a non-zero result from
                // addElderNotification.
                if (n != 0) {
                    // notification save to db success.
                    // broadcast entity data changed too all subscribers.
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                }
            }

            // Outside the elder check, so subscribers get the push whether or not an elder id was
            // present.
            LocalBroadcastUtils.broadcastPushObject(this);
        }
        catch (DsmnException e) {
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {
            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }

    /**
     * Returns null when the payload text does not parse into update data. Otherwise the push
     * carries a copy of the given sender, the three ids and the parsed data.
     */
    public static PushRobotSwUpdateAvailable create(PushSender sender,
                                                    JSONObject data,
                                                    String pushId,
                                                    String robotSerialNo,
                                                    String elderUserId,
                                                    String userId)
    {
        PushRobotSwUpdateAvailable robotSwUpAvail = null;
        PushRobotSwUpdateAvailableData pushDataObj = PushRobotSwUpdateAvailableData.create(data.toString());
        if (pushDataObj != null) {
            robotSwUpAvail = new PushRobotSwUpdateAvailable();
            robotSwUpAvail.setPushId(pushId);
            robotSwUpAvail.getSender().copyData(sender);
            robotSwUpAvail.setDataElderUserId(elderUserId);
            robotSwUpAvail.setDataUserId(userId);
            robotSwUpAvail.setDataRobotSerialNo(robotSerialNo);
            robotSwUpAvail.setData(pushDataObj);
        }
        return robotSwUpAvail;
    }
    @Override
    public IPushData getDataObject() {
        return data;
    }
}
