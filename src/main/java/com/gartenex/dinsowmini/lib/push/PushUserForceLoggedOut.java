/*
 * Handles a push telling a user they were forcibly logged out. create builds an instance from the
 * sender, the raw JSON payload and the target identifiers, and returns null when the payload
 * cannot be parsed into its data type. process passes the push to the database access layer and
 * loads the locally stored user. It broadcasts this object locally only when the push's user id
 * equals that user's id, so other components react only for the account held on this device.
 * Failures inside process are logged, not thrown.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnUser;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushUserForceLoggedOutData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushUserForceLoggedOut extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushUserForceLoggedOut";

    @Expose
    @SerializedName("data")
    private PushUserForceLoggedOutData data;

    public PushUserForceLoggedOutData getData() {
        return data;
    }

    public void setData(PushUserForceLoggedOutData data) {
        this.data = data;
    }

    public PushUserForceLoggedOut() {
        this.data = new PushUserForceLoggedOutData();

        setCmd(PushCmds.USER_FORCE_LOGGED_OUT);
    }

    public static PushUserForceLoggedOut create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        // The whole JSON object is turned back into text and parsed by the data class; a null
        // result makes create return null rather than a half-built push.
        PushUserForceLoggedOutData data = PushUserForceLoggedOutData.create(jsObj.toString());

        PushUserForceLoggedOut instance = null;
        if (data != null) {
            instance = new PushUserForceLoggedOut();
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

            if (this.data.getUserId().equals(user.getUserId())) {
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }
    }
}
