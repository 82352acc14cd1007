/*
 * Handles a push announcing that a user's profile changed. create parses the JSON payload into its
 * data type and fills in the push id, sender and targets, returning null if parsing fails. process
 * hands the push to the database layer, then compares the stored local user's id with the
 * payload's user id. It broadcasts this object only on a match, so only the device of the affected
 * user is told. Database errors and any other exceptions are caught and logged.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushUserProfileChangedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushUserProfileChanged extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushUserProfileChanged";

    @Expose
    @SerializedName("data")
    private PushUserProfileChangedData data;

    public PushUserProfileChangedData getData() {
        return data;
    }

    public void setData(PushUserProfileChangedData data) {
        this.data = data;
    }

    public PushUserProfileChanged() {
        this.data = new PushUserProfileChangedData();

        setCmd(PushCmds.USER_PROFILE_CHANGED);
    }

    public static PushUserProfileChanged create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        PushUserProfileChangedData data = PushUserProfileChangedData.create(jsObj.toString());

        PushUserProfileChanged instance = null;
        if (data != null) {
            instance = new PushUserProfileChanged();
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
        // Logs the common push fields first, then the payload's own fields under the same tag.
        data.log(tagText);
    }

    @Override
    public IPushData getDataObject() {
        return data;
    }

    @Override
    public void process(Context context) {
        String fnName = "process";
        String logTagText = LogUtils.Companion.formatLogKey(CLASSNAME, fnName);

        try {
            log(logTagText);

            // processRemotePush runs before the user check, so it runs for every push that reaches
            // this point, whether or not a broadcast follows.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnUser user = DsmnDbDataAccess.getUser(context);
            if (user.getUserId().equals(data.getUserId())) {
                //Broadcast the data information to other components
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }

    }
}
