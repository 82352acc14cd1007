/*
 * Models a push about a call the elder made to a contact; its "data" payload holds the contact and
 * the call status. create builds an instance from a received JSON object and the caller's current
 * ids, and returns null when the payload cannot be built. process marks the push handled in the
 * database. Then, if the payload's elder exists locally, it stores an elder notification and sends
 * broadcasts. getNotificationBodyText picks the connected or ended text from the call status.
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
import com.gartenex.dinsowmini.lib.push.data.PushElderCalledContactData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderCalledContact extends Push implements IProcessablePush, IAlertablePush {
    private static final String CLASSNAME = "PushElderCalledContact";

    // data content
    @Expose(serialize = true, deserialize = true)
    @SerializedName("data")
    private PushElderCalledContactData data;

    /**
     * Every instance gets the ELDER_MAKE_CALL_TO_CONTACT command, so callers never set cmd
     * themselves.
     */
    public PushElderCalledContact(){
        data = new PushElderCalledContactData();
        setCmd(PushCmds.ELDER_MAKE_CALL_TO_CONTACT);
    }

    public PushElderCalledContactData getData(){
        return data;
    }
    public void setData(PushElderCalledContactData data){
        this.data = data;
    }

    /**
     * Returns null when PushElderCalledContactData.create returns null for the payload text, so
     * callers must check the result; dataObject must be non-null because toString is called on it.
     */
    public static PushElderCalledContact create(PushSender orgSender,
                                                JSONObject dataObject,
                                                String remotePushId,
                                                String activeRobotSerialNo,
                                                String currentElderUserId,
                                                String targetUserId){
        PushElderCalledContact push = null;

        PushElderCalledContactData data = PushElderCalledContactData.create(dataObject.toString());
        if(data != null){
            push = new PushElderCalledContact();
            push.setPushId(remotePushId); // set push id
            // Sender values are copied into the sender made by the constructor, so the push does
            // not share the orgSender instance.
            push.getSender().copyData(orgSender);
            // These ids come from the caller's current session, not from the payload; process
            // looks up the elder by the payload's elder id instead.
            push.setDataElderUserId(currentElderUserId);
            push.setDataUserId(targetUserId);
            push.setDataRobotSerialNo(activeRobotSerialNo);

            push.setData(data);
        }

        return push;
    }

    // implementing ILoggable interface
    @Override
    public void log(String logKey) {
        super.log(logKey);
        this.data.log(logKey);
    }
    @Override
    public IPushData getDataObject(){
        return data;
    }
    @Override
    public String getNotificationBodyText(Context context){
        String strMessage = "";
        // Any status other than STATUS_CALL_CONNECTED gets the ended text; both format strings
        // receive the phone first and the name second.
        if(data.getStatus() == PushElderCalledContactData.STATUS_CALL_CONNECTED) {
            strMessage = String.format(context.getString(R.string.caption_notification_elder_phonecall_connected), data.getContactPhone(), data.getContactName());
        }else{
            strMessage = String.format(context.getString(R.string.caption_notification_elder_phonecall_ended), data.getContactPhone(), data.getContactName());
        }

        return strMessage;
    }
    @Override
    public void  process(Context context){
        // Errors are logged and never rethrown, so one failed step skips the rest and the caller
        // is not told.
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try{
            // The push is marked processed before the elder lookup, so it stays marked even when
            // the elder is unknown or a later step throws.
            log(logKey);

            // set push as processed in db
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), getCmd());

            // get current user
            DsmnDbDataAccess.getUser(context);

            // get elder
            if(DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0){
                // add alert
                DsmnElderNotification notification = DsmnElderNotification.createWithPushObj(this, data.getElderUserId());
                // The notification is stored under the payload's elder id, tagged with this push's
                // command code.
                long insertCount = DsmnDbDataAccess.addElderNotification(context,
                        notification.getElderUserId(),
                        getCmd(),
                        notification);

                // Only a non-zero insert count triggers the INSERT broadcast. The push broadcast below
                // still goes out for a known elder.
                if(insertCount != 0) {
                    LocalBroadcastUtils.broadcastEntityDataChanged(DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT,
                            notification.getElderUserId()));
                }

                // send out broadcast to dashboard data
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        }catch(DsmnException ex){
            // Database failures from any step land here; other exceptions are logged separately
            // below.
            Logger.e(CLASSNAME, "process", "database error.", ex);
        }catch(Exception ex){
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }
}
