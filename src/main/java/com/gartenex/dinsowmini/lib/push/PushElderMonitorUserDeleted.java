/*
 * Handles pushes about a monitor user being removed from an elder. The command is supplied by the
 * caller, and ELDER_MONITOR_USER_DELETED is handled apart from any other command this class is
 * built with. For that command, a current user who is the removed monitor loses the elder's stored
 * data and directory, while any other user gets an elder notification. For other commands, the
 * removed monitor only receives the broadcast, and other users also get a notification. Every path
 * broadcasts the push when the elder is stored locally.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.core.util.DsmnElderFileUtility;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushElderMonitorUserDeletedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderMonitorUserDeleted extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushElderMonitorUserDeleted";
    @Expose
    @SerializedName("data")
    private PushElderMonitorUserDeletedData data;

    /**
     * The command comes from the constructor argument rather than a fixed constant, so one class
     * serves more than one push type.
     */
    public PushElderMonitorUserDeleted(int cmd) {
        super();
        this.data = new PushElderMonitorUserDeletedData();
        this.setCmd(cmd);
    }

    public PushElderMonitorUserDeletedData getData() {
        return data;
    }

    public void setData(PushElderMonitorUserDeletedData data) {
        this.data = data;
    }

    /**
     * The cmd argument is forwarded to the constructor; returns null when the payload cannot be
     * parsed.
     */
    public static PushElderMonitorUserDeleted create(
            int cmd,
            PushSender pushSender, JSONObject data,
            String pushId, String robotSerialNo, String dataElderUserId,
            String dataUserId){
        PushElderMonitorUserDeleted push = null;
        PushElderMonitorUserDeletedData deletedData = PushElderMonitorUserDeletedData
                .create(data.toString());
        if (deletedData != null){
            push = new PushElderMonitorUserDeleted(cmd);
            push.setPushId(pushId);
            push.getSender().copyData(pushSender);
            push.setDataElderUserId(dataElderUserId);
            push.setDataUserId(dataUserId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(deletedData);
        }
        return push;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        // The command is logged as well because it varies between instances of this class.
        Logger.d(String.format("%s cmd: %d", tag, getCmd()));
        this.data.log(tag);
    }

    @Override
    public String getNotificationBodyText(Context ctx) {
        // Any command other than ELDER_MONITOR_USER_DELETED uses the pending-monitor caption; both
        // captions take the sender's name, then the monitor's name.
        if (this.getCmd() == PushCmds.ELDER_MONITOR_USER_DELETED)
            return String.format(
                    ctx.getString(R.string.caption_notification_elder_monitored_user_deleted),
                    this.data.getSenderUserName(), this.data.getMonitorUserName());
        else
            return String.format(
                    ctx.getString(R.string.caption_notification_elder_pending_monitored_user_deleted),
                    this.data.getSenderUserName(), this.data.getMonitorUserName());
    }

    @Override
    public void process(Context ctx) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            this.log(logKey);
            DsmnDbDataAccess.processRemotePush(
                    ctx, this.getPushId(), this.getCmd());

            DsmnUser user = DsmnDbDataAccess.getUser(ctx);
            if (DsmnDbDataAccess.getElder(ctx, this.data.getElderUserId()).size() > 0){
                if (this.getCmd() == PushCmds.ELDER_MONITOR_USER_DELETED){
                    // Compares the current user with the removed monitor named in the payload, not
                    // with the push sender.
                    if (user.getUserId().equals(this.data.getMonitorUserId())){
                        // current user is the deleted monitor user, delete monitored elder data.
                        DsmnDbDataAccess.deleteElder(ctx, this.data.getElderUserId());

                        DsmnElderFileUtility.deleteElderDirectory(
                                ctx, this.data.getElderUserId());
                    } else {
                        DsmnElderNotification notification = DsmnElderNotification.createWithPushObj(
                                this, this.data.getElderUserId());
                        // A zero insert count skips the entity-changed broadcast but not the push
                        // broadcast.
                        long insertCount = DsmnDbDataAccess.addElderNotification(ctx,
                                notification.getElderUserId(), this.getCmd(), notification);
                        if (insertCount != 0){
                            LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification
                                    .createEntityDataChanged(EntityChangedType.INSERT,
                                            notification.getElderUserId()));
                        }
                    }

                    // Sent after both branches, so the elder is already removed or the
                    // notification already stored when the push is broadcast.
                    LocalBroadcastUtils.broadcastPushObject(this);
                } else {
                    // For the other command, the removed monitor gets only the broadcast, with no
                    // data deleted and no notification stored.
                    if (user.getUserId().equals(this.data.getMonitorUserId())){
                        LocalBroadcastUtils.broadcastPushObject(this);
                    } else {
                        DsmnElderNotification notification = DsmnElderNotification.createWithPushObj(
                                this, this.data.getElderUserId());
                        long insertCount = DsmnDbDataAccess.addElderNotification(ctx,
                                notification.getElderUserId(), this.getCmd(), notification);
                        if (insertCount != 0){
                            LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification
                                    .createEntityDataChanged(EntityChangedType.INSERT,
                                            notification.getElderUserId()));
                        }
                        LocalBroadcastUtils.broadcastPushObject(this);
                    }
                }
            }
        } catch(DsmnException ex){
            // Exceptions are only logged; a failure before the broadcast means the push is never
            // broadcast.
            Logger.e(CLASSNAME, "process",
                    "database error.", ex);
        } catch (Exception ex){
            Logger.e(CLASSNAME, "process",
                    "error occurs.", ex);
        }
    }

    @Override
    public IPushData getDataObject() {
        return this.data;
    }
}
