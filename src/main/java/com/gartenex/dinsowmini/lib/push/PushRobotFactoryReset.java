/*
 * Handles a robot factory-reset push by removing the elder that the payload names. process records
 * the push and, when the payload's elder id is non-empty, deletes that elder's database entry and
 * directory and broadcasts the push. As an alertable push it also supplies a notification body,
 * built from a string resource and the payload's robot serial number.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.util.DsmnElderFileUtility;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushRobotFactoryResetData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Implements both IProcessablePush and IAlertablePush, so the same object drives the local cleanup
 * and the user-facing notification text.
 */
public class PushRobotFactoryReset extends Push implements IProcessablePush, IAlertablePush
{
    /**
     * Tag passed to Logger and LogUtils for this class's log lines.
     */
    private final static String CLASSNAME = "PushRobotFactoryReset";

    /**
     * Gson reads and writes this under the key "data" when exposed-field filtering is on. It
     * starts as an empty instance, so log and the notification text can read it before setData is
     * called.
     */
    @Expose
    @SerializedName("data")
    private PushRobotFactoryResetData data = new PushRobotFactoryResetData();
    public PushRobotFactoryResetData getData()
    {
        return this.data;
    }
    public void setData(PushRobotFactoryResetData value)
    {
        this.data = value;
    }

    /**
     * Fixes the command to PushCmds.ROBOT_FACTORY_RESET.
     */
    public PushRobotFactoryReset()
    {
        super();
        this.setCmd(PushCmds.ROBOT_FACTORY_RESET);
    }

    public void log(String preKey)
    {
        super.log(preKey);
        this.data.log(preKey);
    }

    /**
     * Returns null when the payload does not parse. Otherwise it returns a push with the sender's
     * data copied and the ids set as passed.
     */
    public static PushRobotFactoryReset create(PushSender sender, JSONObject jsonPush, String pushId, String robotSerialNo,
                                               String dataElderUserId, String dataUserId)
    {
        PushRobotFactoryReset result = null;

        PushRobotFactoryResetData data = PushRobotFactoryResetData.create(jsonPush.toString());
        if (null != data)
        {
            result = new PushRobotFactoryReset();
            result.setPushId(pushId);
            result.getSender().copyData(sender);
            result.setDataElderUserId(dataElderUserId);
            result.setDataUserId(dataUserId);
            result.setDataRobotSerialNo(robotSerialNo);
            result.setData(data);
        }

        return result;
    }

    public IPushData getDataObject()
    {
        return this.data;
    }

    /**
     * Unlike the unmapping branch of PushElderRobotMapping, this code does not first check that
     * the elder exists locally; a non-empty id is enough to delete and broadcast.
     */
    public void process(Context context)
    {
        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try
        {
            this.log(tag);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            // An empty elder id skips deletion and broadcast, so the push is only recorded.
            if (this.getData().getElderUserId().length() > 0)
            {
                DsmnDbDataAccess.deleteElder(context, this.getData().getElderUserId());

                // Files are removed after the database entry, so a database failure leaves the
                // directory in place.
                DsmnElderFileUtility.deleteElderDirectory(context, this.getData().getElderUserId());

                LocalBroadcastUtils.broadcastPushObject(this);
            }
        }
        catch (DsmnException ex)
        {
            Logger.e(CLASSNAME, "process", "database error.", ex);
        }
        catch (Exception ex)
        {
            Logger.e(CLASSNAME, "process", "error occurs.", ex);
        }
    }

    /**
     * The serial number comes from the payload's robot serial, not from the value create passes to
     * setDataRobotSerialNo. It fills the format placeholder of
     * caption_notification_robot_factory_reset.
     */
    public String getNotificationBodyText(Context context)
    {
        return String.format(context.getString(R.string.caption_notification_robot_factory_reset), this.getData().getRobotSerialNo());
    }
}
