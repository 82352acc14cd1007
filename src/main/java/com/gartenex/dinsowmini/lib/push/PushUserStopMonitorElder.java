package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElderNotification;
import com.gartenex.dinsowmini.core.util.DsmnElderFileUtility;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType;
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification;
import com.gartenex.dinsowmini.lib.push.data.PushUserStopMonitorElderData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Push handled by process: it either removes a locally stored elder or stores an elder
 * notification, depending on the role in its data. It can also be shown as an alert through
 * getNotificationBodyText.
 */
public class PushUserStopMonitorElder extends Push implements IProcessablePush, IAlertablePush
{

    private static final String CLASSNAME = "PushUserStopMonitorElder";

    @Expose
    @SerializedName("data")
    private PushUserStopMonitorElderData data = new PushUserStopMonitorElderData();

    public PushUserStopMonitorElder()
    {
        super();

        // Every instance carries this command code. process passes it both to the remote-push
        // record and to the stored elder notification.
        this.setCmd(PushCmds.USER_STOP_MONITOR_ELDER);
    }

    /**
     * get the data object
     *
     * @return data object
     */
    public PushUserStopMonitorElderData getData()
    {
        return data;
    }

    /**
     * set the data object
     *
     * @param data data object
     */
    public void setData(PushUserStopMonitorElderData data)
    {
        this.data = data;
    }

    /**
     * create a push object
     *
     * @param sender push sender object
     * @param dataObject data object
     * @param pushId push id
     * @param dataRobot robot serial number
     * @param dataElderUserId elder user id
     * @param dataUserId user id
     * @return a push object or null
     */
    public static PushUserStopMonitorElder create(PushSender sender, JSONObject dataObject, String pushId,
                                                  String dataRobot, String dataElderUserId, String dataUserId)
    {
        // Returns null when the data object cannot be built from dataObject, so callers must check
        // the result before using it.
        PushUserStopMonitorElder pushObject = null;
        PushUserStopMonitorElderData dataObj = PushUserStopMonitorElderData.create(dataObject.toString());

        if(dataObj != null)
        {
            pushObject = new PushUserStopMonitorElder();
            pushObject.setPushId(pushId);
            pushObject.getSender().copyData(sender);
            pushObject.setDataElderUserId(dataElderUserId);
            pushObject.setDataUserId(dataUserId);
            pushObject.setDataRobotSerialNo(dataRobot);
            pushObject.setData(dataObj);
        }

        return pushObject;
    }

    /**
     * log the push object
     *
     * @param keyString log key string
     */
    @Override
    public void log(String keyString)
    {
        super.log(keyString);
    }

    /**
     * get the string of notification body text in local language
     *
     * @param context application context
     * @return notification body text
     */
    @Override
    public String getNotificationBodyText(Context context)
    {
        // The caption resource is a format string whose placeholder is filled with the user name
        // from the data.
        return String.format(context.getString(R.string.caption_notification_user_stop_monitor_elder), data.getUserName());
    }

    /**
     * process the push
     *
     * @param context application context
     */
    @Override
    public void process(Context context)
    {
        final String LOGKEY = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        // The push is recorded before the elder lookup, so it is recorded even when the elder is
        // not stored locally; in that case nothing else happens, not even the broadcast. For the
        // owner role the elder's database rows are deleted before its folder. The push broadcast
        // follows either branch.
        try
        {
            // log
            log(LOGKEY);

            // process the push message
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            // user
            DsmnDbDataAccess.getUser(context);

            // only handle an elder that exists locally
            if (DsmnDbDataAccess.getElder(context, data.getElderUserId()).size() > 0)
            {
                // for owner:
                // delete the elder
                if( data.getRole().equals("owner") )
                {
                    // delete the database data of the elder
                    DsmnDbDataAccess.deleteElder(context, data.getElderUserId());

                    // delete the data folder of the elder
                    DsmnElderFileUtility.deleteElderDirectory(context, data.getElderUserId());
                }
                else
                {
                    // For any role other than owner, the elder is kept and a notification built
                    // from this push is stored instead.
                    DsmnElderNotification notificationObject = DsmnElderNotification.createWithPushObj(this,
                                                                       data.getElderUserId());
                    long insertCount = DsmnDbDataAccess.addElderNotification(context,
                                                                                notificationObject.getElderUserId(),
                                                                                this.getCmd(),
                                                                                notificationObject);
                    // A zero count is treated as no row inserted, so no change broadcast is sent. The
                    // push itself is still broadcast after this branch.
                    if(insertCount != 0)
                    {
                        LocalBroadcastUtils.broadcastEntityDataChanged(
                                DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT,
                                                                                      notificationObject.getElderUserId()));
                    }
                }

                // broadcast the push
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        }
        catch(DsmnException dbError)
        {
            // Database failures are logged apart from other errors. Neither is rethrown, so
            // process never throws, and steps already done stay done.
            Logger.e(CLASSNAME, "process", "database error.", dbError);
        }
        catch(Exception error)
        {
            Logger.e(CLASSNAME, "process", "error occurs.", error);
        }
    }

    /**
     * get the data object
     *
     * @return data object
     */
    @Override
    public IPushData getDataObject()
    {
        return data;
    }
}
