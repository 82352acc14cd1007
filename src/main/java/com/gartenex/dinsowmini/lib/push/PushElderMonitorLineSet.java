/*
 * Handles a push reporting that a monitor line was set for an elder. create builds the push from
 * the JSON payload, and getNotificationBodyText fills the caption with the line's setup user name.
 * process records the push. For an elder stored locally, it updates the stored line when the
 * current user sent the push, stores an elder notification and broadcasts the push.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushElderMonitorLineSetData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderMonitorLineSet extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushElderMonitorLineSet";
    @Expose
    @SerializedName("data")
    private PushElderMonitorLineSetData data;

    public PushElderMonitorLineSet() {
        super();
        this.data = new PushElderMonitorLineSetData();
        this.setCmd(PushCmds.ELDER_MONITOR_LINE_SET);
    }

    public PushElderMonitorLineSetData getData() {
        return data;
    }

    public void setData(PushElderMonitorLineSetData data) {
        this.data = data;
    }

    /**
     * Returns null when the payload cannot be parsed; otherwise copies the sender and routing
     * fields onto a new push.
     */
    public static PushElderMonitorLineSet create(
            PushSender pushSender, JSONObject data,
            String pushId, String robotSerialNo, String dataElderUserId,
            String dataUserId){
        PushElderMonitorLineSet push = null;
        PushElderMonitorLineSetData lineSetData = PushElderMonitorLineSetData
                .create(data.toString());
        if (lineSetData != null){
            push = new PushElderMonitorLineSet();
            push.setPushId(pushId);
            push.getSender().copyData(pushSender);
            push.setDataElderUserId(dataElderUserId);
            push.setDataUserId(dataUserId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(lineSetData);
        }
        return push;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        this.data.log(tag);
    }

    @Override
    public String getNotificationBodyText(Context ctx) {
        // The caption resource is a format string whose placeholder receives the line's setup user
        // name, so the payload must carry a line.
        return String.format(
                ctx.getString(R.string.caption_notification_monitor_line_set),
                this.data.getLine().getSetupUserName());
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
                // The stored line is updated only when the push sender's user id equals the
                // current user's; pushes from other users still produce a notification below.
                if (user.getUserId().equals(this.getSender().getUserId())){
                    // monitor line set by current user, then update it.
                    DsmnDbDataAccess.updateElderMonitorLine(ctx,
                            this.data.getElderUserId(), this.data.getLine());
                }

                DsmnElderNotification notification = DsmnElderNotification.createWithPushObj(
                        this, this.data.getElderUserId());
                // A zero insert count means no row was added, so no entity change is broadcast;
                // the push broadcast still follows.
                long insertCount = DsmnDbDataAccess.addElderNotification(ctx,
                        notification.getElderUserId(), this.getCmd(), notification);
                if (insertCount != 0){
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification
                            .createEntityDataChanged(EntityChangedType.INSERT,
                                    notification.getElderUserId()));
                }

                // Broadcast for every push whose elder is stored, whether or not a notification
                // row was inserted.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch(DsmnException ex){
            // Exceptions are logged and not rethrown, so a failure at any step skips the remaining
            // steps, including the broadcast.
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
