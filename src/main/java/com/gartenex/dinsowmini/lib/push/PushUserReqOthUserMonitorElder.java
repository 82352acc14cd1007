/*
 * Handles a push in which one user asks another to monitor an elder. create builds the instance
 * from the sender, the JSON payload and the targets, or returns null if the payload does not
 * parse. process records the push, then branches on who the local user is. When the local user is
 * the invited target, the push is only broadcast. Otherwise, if the elder is known locally, an
 * elder notification is stored, its insert is announced and the push is broadcast.
 * getNotificationBodyText names both the inviting and the invited user.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;
import android.content.res.Resources;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushUserReqOthUserMonitorElderData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushUserReqOthUserMonitorElder extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushUserReqOthUserMonitorElder";

    /**
     * Gson reads and writes this under the key "data".
     */
    @Expose
    @SerializedName("data")
    private PushUserReqOthUserMonitorElderData data;

    public PushUserReqOthUserMonitorElderData getData() {
        return data;
    }

    public void setData(PushUserReqOthUserMonitorElderData data) {
        this.data = data;
    }

    public PushUserReqOthUserMonitorElder() {
        this.data = new PushUserReqOthUserMonitorElderData();

        setCmd(PushCmds.USER_REQUEST_OTHER_USER_MONITOR_ELDER);
    }

    public static PushUserReqOthUserMonitorElder create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        PushUserReqOthUserMonitorElderData data = PushUserReqOthUserMonitorElderData.create(jsObj.toString());

        PushUserReqOthUserMonitorElder instance = null;
        if (data != null) {
            instance = new PushUserReqOthUserMonitorElder();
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
        // Arguments fill the format slots in order: the first takes the inviting user's name, the
        // second the target's; with "%s invited %s" and names A and B, the text would be "A
        // invited B".
        return String.format(rs.getString(R.string.caption_notification_user_invite_other_user_to_be_caregiver),
                data.getUserName(), data.getTargetUserName());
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

            DsmnUser user = DsmnDbDataAccess.getUser(context);
            // The target check comes first, so the invited user's device never stores a
            // notification for this push, even when it knows the elder.
            if (data.getTargetUserId().equals(user.getUserId())) {
                //Broadcast the data information to other components
                LocalBroadcastUtils.broadcastPushObject(this);
            } else {
                List<DsmnElder> elderList = DsmnDbDataAccess.getElder(context, data.getElderUserId());
                // Users other than the target get a notification only for an elder present in the
                // local data; otherwise the push is recorded and nothing more happens.
                if (elderList.size() > 0) {
                    //Both add to notification list and also broadcast

                    //Insert as ElderNotification
                    DsmnElderNotification elderNotificationData = DsmnElderNotification.createWithPushObj(this, this.data.getElderUserId());
                    int rs = DsmnDbDataAccess.addElderNotification(context, elderNotificationData.getElderUserId(), this.getCmd(), elderNotificationData);
                    // A non-zero insert result triggers the entity-changed broadcast for that
                    // elder; the push broadcast follows in both cases.
                    if (rs != 0) {
                        LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotificationData.getElderUserId()));
                    }

                    //Broadcast the data information to other components
                    LocalBroadcastUtils.broadcastPushObject(this);
                }
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }
    }
}
