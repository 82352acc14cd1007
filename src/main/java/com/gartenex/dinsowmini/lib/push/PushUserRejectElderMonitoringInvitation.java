/*
 * Handles a push saying that a user declined an invitation to monitor an elder. create builds the
 * instance from the sender, the JSON payload and the targets, or returns null when the payload
 * does not parse. process records the push and then acts only when three things hold: a local user
 * with a non-empty id exists, the declining user is someone else, and the elder is known locally.
 * In that case it stores an elder notification built from the sender fields and the payload,
 * announces the insert and broadcasts the push. getNotificationBodyText fills a string resource
 * with the declining user's name.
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
import com.gartenex.dinsowmini.lib.push.data.PushUserRejectElderMonitoringInvitationData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushUserRejectElderMonitoringInvitation extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushUserRejectElderMonitoringInvitation";

    @Expose
    @SerializedName("data")
    private PushUserRejectElderMonitoringInvitationData data;

    public PushUserRejectElderMonitoringInvitationData getData() {
        return data;
    }

    public void setData(PushUserRejectElderMonitoringInvitationData data) {
        this.data = data;
    }

    public PushUserRejectElderMonitoringInvitation() {
        this.data = new PushUserRejectElderMonitoringInvitationData();

        setCmd(PushCmds.USER_REJECT_ELDER_MONITORING_INVITATION);
    }

    public static PushUserRejectElderMonitoringInvitation create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        // Parsing failure yields a null data object and therefore a null result.
        PushUserRejectElderMonitoringInvitationData data = PushUserRejectElderMonitoringInvitationData.create(jsObj.toString());

        PushUserRejectElderMonitoringInvitation instance = null;
        if (data != null) {
            instance = new PushUserRejectElderMonitoringInvitation();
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
        // The resource is a format string with one slot for the user name from the payload; with a
        // format of "%s declined" and a name U, the text would be "U declined".
        return String.format(rs.getString(R.string.caption_notification_user_refuse_to_be_caregiver),
                data.getUserName());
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
            // A missing user or an empty user id ends processing after the push is recorded, so
            // nothing is stored or broadcast.
            if (user != null && !user.getUserId().isEmpty()) {
                // The local user's own rejection is not turned into a notification; only
                // rejections by other users are.
                if (!data.getUserId().equals(user.getUserId())) {
                    List<DsmnElder> elderList = DsmnDbDataAccess.getElder(context, data.getElderUserId());
                    if (elderList != null && elderList.size() > 0) {
                        //Both add to notification list and also broadcast

                        //Insert as ElderNotification
                        DsmnElderNotification elderNotification = new DsmnElderNotification();
                        // Sender identity and send time are copied from the push's sender, so the
                        // stored notification records who rejected the invitation and when.
                        elderNotification.setSenderAppType(getSender().getAppType());
                        elderNotification.setSenderDeviceType(getSender().getDeviceType());
                        elderNotification.setSenderUserId(getSender().getUserId());
                        elderNotification.setSenderUserName(getSender().getUserName());
                        elderNotification.setSenderUserType(getSender().getUserType());
                        elderNotification.setSendDt(getSender().getSendDt());
                        // The push id becomes the notification id, tying the stored row to this
                        // push; the command becomes the notification type.
                        elderNotification.setNotificationId(this.getPushId());
                        elderNotification.setElderUserId(data.getElderUserId());
                        elderNotification.setNotificationType(this.getCmd());
                        // The payload is stored in its string form as the notification detail.
                        elderNotification.setNotificationDetail(data.toDataString());

                        int rs = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId(), this.getCmd(), elderNotification);
                        // A zero insert result skips the entity-changed broadcast; the push
                        // broadcast below happens either way.
                        if (rs != 0) {
                            LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, elderNotification.getElderUserId()));
                        }
                        //Broadcast the data information to other components
                        LocalBroadcastUtils.broadcastPushObject(this);
                    }
                }
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }
    }
}
