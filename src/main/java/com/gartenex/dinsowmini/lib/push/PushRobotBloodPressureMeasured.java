/*
 * Passes a blood-pressure-measured push on to local listeners. create builds it from a parsed
 * payload plus routing fields, and process records the push and broadcasts it only when the elder
 * it names is stored locally. No measurement is written here; listeners receive the push object
 * itself.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushRobotBloodPressureMeasuredData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The push carries its reading in data, and process decides only whether to broadcast it.
 */
public class PushRobotBloodPressureMeasured extends Push implements IProcessablePush
{
    /**
     * Tag passed to Logger and LogUtils for this class's log lines.
     */
    private final static String CLASSNAME = "PushRobotBloodPressureMeasured";

    /**
     * Gson reads and writes this under the key "data" when exposed-field filtering is on. It
     * starts as an empty instance, so log works before setData is called.
     */
    @Expose
    @SerializedName("data")
    private PushRobotBloodPressureMeasuredData data = new PushRobotBloodPressureMeasuredData();
    public PushRobotBloodPressureMeasuredData getData()
    {
        return this.data;
    }
    public void setData(PushRobotBloodPressureMeasuredData value)
    {
        this.data = value;
    }

    /**
     * Fixes the command to PushCmds.ROBOT_BLOOD_PRESSURE_MEASURED.
     */
    public PushRobotBloodPressureMeasured()
    {
        super();
        this.setCmd(PushCmds.ROBOT_BLOOD_PRESSURE_MEASURED);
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
    public static PushRobotBloodPressureMeasured create(PushSender sender, JSONObject jsonPush, String pushId, String robotSerialNo,
                                                        String dataElderUserId, String dataUserId)
    {
        PushRobotBloodPressureMeasured result = null;

        PushRobotBloodPressureMeasuredData data = PushRobotBloodPressureMeasuredData.create(jsonPush.toString());
        if (null != data)
        {
            result = new PushRobotBloodPressureMeasured();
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
     * Errors are logged and not rethrown. On any error, nothing is broadcast.
     */
    public void process(Context context)
    {
        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");

        try
        {
            this.log(tag);

            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            // A push whose elder id matches no local elder is dropped silently after being
            // recorded.
            if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() > 0)
            {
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
}
