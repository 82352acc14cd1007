/*
 * Handles a push about an elder's content album by rebroadcasting it. create parses the JSON
 * payload into PushElderContentAlbumData and returns null when that fails. process logs the push,
 * passes its id and cmd to processRemotePush and reads the user. It then broadcasts the push
 * unchanged, but only when the elder named in the data is stored locally.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderContentAlbumData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderContentAlbum extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderContentAlbum";

    @Expose
    @SerializedName("data")
    private PushElderContentAlbumData data = new PushElderContentAlbumData();

    public PushElderContentAlbumData getData() {
        return data;
    }

    public void setData(PushElderContentAlbumData data) {
        this.data = data;
    }

    public PushElderContentAlbum(int cmd) {
        setCmd(cmd);
    }

    /**
     * Returns null when the payload does not parse, and a null dataObjectRoot throws
     * NullPointerException. The cmd is passed in, and the sender is copied into the existing
     * sender object.
     */
    public static PushElderContentAlbum create(int cmd, PushSender pushSender, JSONObject dataObjectRoot, String pushId, String robotSerialNo, String elderUserId, String userId) {
        PushElderContentAlbum pushElderContentAlbum = null;
        PushElderContentAlbumData pushElderContentAlbumData = PushElderContentAlbumData.create(dataObjectRoot.toString());
        if (pushElderContentAlbumData != null) {
            pushElderContentAlbum = new PushElderContentAlbum(cmd);
            pushElderContentAlbum.setPushId(pushId);
            pushElderContentAlbum.getSender().copyData(pushSender);
            pushElderContentAlbum.setDataElderUserId(elderUserId);
            pushElderContentAlbum.setDataUserId(userId);
            pushElderContentAlbum.setDataRobotSerialNo(robotSerialNo);
            pushElderContentAlbum.setData(pushElderContentAlbumData);
        }
        return pushElderContentAlbum;
    }

    @Override
    public IPushData getDataObject() {
        return data;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        Logger.d(String.format("%s cmd: %d", tag, this.getCmd()));
        data.log(tag);
    }

    @Override
    public void process(final Context context) {

        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(tag);

            // Runs before the elder check, so the push id and cmd reach processRemotePush even for
            // an unknown elder.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            // No local elder record means no broadcast; the method returns quietly.
            if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() <= 0) {
                return;
            }

            // Broadcast push object
            LocalBroadcastUtils.broadcastPushObject(this);

        }
        catch (DsmnException e) {

            // Both catches only log, so any failure above leaves the push unbroadcast.
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {

            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
}
