/*
 * Handles a push reporting that a user forced a software update on a robot. create assembles the
 * instance from the sender, the JSON payload and the target identifiers, or returns null if the
 * payload does not parse. process records the push and finds the elder, either by elder user id
 * or, when that id is empty, by robot serial number. When an elder is found, it stores an elder
 * notification and broadcasts the push locally. getNotificationBodyText builds the alert text from
 * a string resource and the user name in the payload.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;
import android.content.res.Resources;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushUserForceUpdateRobotSwData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushUserForceUpdateRobotSw extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushUserForceUpdateRobotSw";

    @Expose
    @SerializedName("data")
    private PushUserForceUpdateRobotSwData data;

    public PushUserForceUpdateRobotSwData getData() {
        return data;
    }

    public void setData(PushUserForceUpdateRobotSwData data) {
        this.data = data;
    }

    /**
     * A fresh instance always carries a non-null data object and the matching command, so log and
     * getDataObject work before setData is called.
     */
    public PushUserForceUpdateRobotSw() {
        this.data = new PushUserForceUpdateRobotSwData();

        setCmd(PushCmds.USER_FORCE_ROBOT_UPDATE_SOFTWARE);
    }

    public static PushUserForceUpdateRobotSw create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        // Returns null when the payload cannot be parsed, so callers must check the result before
        // use.
        PushUserForceUpdateRobotSwData data = PushUserForceUpdateRobotSwData.create(jsObj.toString());

        PushUserForceUpdateRobotSw instance = null;
        if (data != null) {
            instance = new PushUserForceUpdateRobotSw();
            instance.setPushId(pushId);
            instance.getSender().copyData(sender);
            instance.setDataElderUserId(targetElderUserId);
            instance.setDataUserId(targetUserId);
            instance.setDataRobotSerialNo(targetRobotSerialNo);
            instance.setData(data);
        }

        return instance;
    }

    @Override
    public void log(String tagText) {
        super.log(tagText);
        data.log(tagText);
    }

    @Override
    public String getNotificationBodyText(Context context) {
        Resources rs = context.getResources();
        // The resource is a format string filled with the payload's user name; if it read "%s
        // updated the software" and the name were U, the result would be "U updated the software".
        return String.format(rs.getString(R.string.caption_notification_robot_software_updated_by_user),
                this.data.getUserName());
    }

    @Override
    public IPushData getDataObject() {
        return this.data;
    }

    @Override
    public void process(Context context) {
        String fnName = "process";
        String logTagText = LogUtils.Companion.formatLogKey(CLASSNAME, fnName);

        try {
            log(logTagText);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);
            List<DsmnElder> elderList = null;
            // Without an elder user id the elder is looked up by the robot serial number
            if (this.data.getElderUserId().isEmpty()) {
                elderList = DsmnDbDataAccess.getElderFromRobotSerialNo(context, this.data.getRobotSerialNo());
            } else {
                elderList = DsmnDbDataAccess.getElder(context, this.data.getElderUserId());
            }

            // A null or empty result means the elder is unknown here; the push is then recorded
            // but neither stored as a notification nor broadcast.
            if (elderList != null && elderList.size() > 0) {

                DsmnElderNotification elderNotificationData = DsmnElderNotification.createWithPushObj(this, this.data.getElderUserId());
                int rs = DsmnDbDataAccess.addElderNotification(context, elderNotificationData.getElderUserId(), this.getCmd(), elderNotificationData);
                // A zero result from the insert skips the entity-changed broadcast, yet the push
                // itself is still broadcast below.
                if (rs != 0) {
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotificationData.getElderUserId()));
                }

                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }
    }
}
