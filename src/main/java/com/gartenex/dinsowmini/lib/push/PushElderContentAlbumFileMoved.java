/*
 * Handles a push announcing that an album file moved, by rebroadcasting it. create parses the JSON
 * payload into PushElderContentAlbumFileMovedData and returns null when that fails. process logs
 * the push, passes its id and cmd to processRemotePush, reads the user, and broadcasts the push
 * unchanged only when the data's elder is stored locally.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderContentAlbumFileMovedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderContentAlbumFileMoved extends Push implements IProcessablePush {

    private static final String CLASSNAME = "PushElderContentAlbumFileMoved";

    @Expose
    @SerializedName("data")
    private PushElderContentAlbumFileMovedData data = new PushElderContentAlbumFileMovedData();

    public PushElderContentAlbumFileMovedData getData() {
        return data;
    }

    public void setData(PushElderContentAlbumFileMovedData data) {
        this.data = data;
    }

    /**
     * The command is fixed to ELDER_CONTENT_FILE_MOVED here, so create takes no cmd argument.
     */
    public PushElderContentAlbumFileMoved() {
        setCmd(PushCmds.ELDER_CONTENT_FILE_MOVED);
    }

    /**
     * Returns null when the payload does not parse, and a null dataObjectRoot throws
     * NullPointerException. Ids and the copied sender are set only on success.
     */
    public static PushElderContentAlbumFileMoved create(PushSender pushSender, JSONObject dataObjectRoot, String pushId, String robotSerialNo, String elderUserId, String userId) {
        PushElderContentAlbumFileMoved pushElderContentAlbumFileMoved = null;
        PushElderContentAlbumFileMovedData pushElderContentAlbumFileMovedData = PushElderContentAlbumFileMovedData.create(dataObjectRoot.toString());
        if (pushElderContentAlbumFileMovedData != null) {
            pushElderContentAlbumFileMoved = new PushElderContentAlbumFileMoved();
            pushElderContentAlbumFileMoved.setPushId(pushId);
            pushElderContentAlbumFileMoved.getSender().copyData(pushSender);
            pushElderContentAlbumFileMoved.setDataElderUserId(elderUserId);
            pushElderContentAlbumFileMoved.setDataUserId(userId);
            pushElderContentAlbumFileMoved.setDataRobotSerialNo(robotSerialNo);
            pushElderContentAlbumFileMoved.setData(pushElderContentAlbumFileMovedData);
        }
        return pushElderContentAlbumFileMoved;
    }

    @Override
    public IPushData getDataObject() {
        return data;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        // Logs the base fields and then the data fields; the cmd gets no line of its own here.
        data.log(tag);
    }

    @Override
    public void process(final Context context) {

        String tag = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            log(tag);

            // Runs before the elder check, so the push id and cmd reach processRemotePush even
            // when no broadcast follows.
            DsmnDbDataAccess.processRemotePush(context, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(context);

            // An unknown elder ends processing with no broadcast.
            if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() <= 0) {
                return;
            }

            // Broadcast push object
            LocalBroadcastUtils.broadcastPushObject(this);

        }
        catch (DsmnException e) {

            // Both catches only log, so a failure in any step above leaves the push unbroadcast.
            Logger.e(CLASSNAME, "process", "database error.", e);
        }
        catch (Exception e) {

            Logger.e(CLASSNAME, "process", "error occurs.", e);
        }
    }
}
