/*
 * Handles a push announcing that a user started a video call to an elder. create turns the JSON
 * payload into its data type and sets the push id, sender and targets, returning null when parsing
 * fails. process records the push. It then broadcasts this object locally when the payload's elder
 * id matches an elder held on this device. The broadcast is the only output: no notification entry
 * is stored, and unlike the alertable pushes this class provides no notification text.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushUserVideoCallToElderData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushUserStartVideoCallToElder extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushUserStartVideoCallToElder";

    @Expose
    @SerializedName("data")
    private PushUserVideoCallToElderData data;

    public PushUserVideoCallToElderData getData() {
        return data;
    }

    public void setData(PushUserVideoCallToElderData data) {
        this.data = data;
    }

    /**
     * Starts with an empty payload and the video-call command, so a fresh instance can be logged
     * or inspected before setData.
     */
    public PushUserStartVideoCallToElder() {
        this.data = new PushUserVideoCallToElderData();

        setCmd(PushCmds.USER_START_VIDEO_CALL_TO_ELDER);
    }

    public static PushUserStartVideoCallToElder create(PushSender sender, JSONObject jsObj, String pushId, String targetRobotSerialNo, String targetElderUserId, String targetUserId) {
        PushUserVideoCallToElderData data = PushUserVideoCallToElderData.create(jsObj.toString());

        PushUserStartVideoCallToElder instance = null;
        if (data != null) {
            instance = new PushUserStartVideoCallToElder();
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

            // The push is recorded before the elder check, so even calls for unknown elders pass
            // through processRemotePush.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);
            // Only broadcast when the elder is known on this device
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(context, data.getElderUserId());
            if (elderList.size() > 0) {
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch (DsmnException ex) {
            Logger.e(CLASSNAME, fnName, "database error.", ex);
        } catch (Exception ex) {
            Logger.e(CLASSNAME, fnName, "error occurs.", ex);
        }
    }

}
