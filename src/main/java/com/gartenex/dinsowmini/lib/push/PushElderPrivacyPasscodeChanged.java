/*
 * Handles a push carrying a new privacy passcode for an elder. create builds it from the JSON
 * payload. process records the push and, when the elder is stored locally, writes the payload's
 * passcode into the elder's stored privacy data and broadcasts the push.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnElderPrivacy;
import com.gartenex.dinsowmini.lib.push.data.PushElderPrivacyPasscodeChangedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderPrivacyPasscodeChanged extends Push implements IProcessablePush {
    private static final String CLASSNAME = "PushElderPrivacyPasscodeChanged";
    @Expose
    @SerializedName("data")
    private PushElderPrivacyPasscodeChangedData data;

    /**
     * Fixes the command to the passcode-changed constant and starts with an empty data object, so
     * log works before setData.
     */
    public PushElderPrivacyPasscodeChanged() {
        super();
        this.data = new PushElderPrivacyPasscodeChangedData();
        this.setCmd(PushCmds.ELDER_PRIVACY_PASSCODE_CHANGED);
    }

    public PushElderPrivacyPasscodeChangedData getData() {
        return data;
    }

    public void setData(PushElderPrivacyPasscodeChangedData data) {
        this.data = data;
    }

    /**
     * Returns null when the payload cannot be parsed, so callers must check for it; otherwise
     * copies the sender and routing fields.
     */
    public static PushElderPrivacyPasscodeChanged create(
            PushSender pushSender, JSONObject data,
            String pushId, String robotSerialNo, String dataElderUserId,
            String dataUserId){
        PushElderPrivacyPasscodeChanged push = null;
        PushElderPrivacyPasscodeChangedData changedData = PushElderPrivacyPasscodeChangedData
                .create(data.toString());
        if (changedData != null){
            push = new PushElderPrivacyPasscodeChanged();
            push.setPushId(pushId);
            push.getSender().copyData(pushSender);
            push.setDataElderUserId(dataElderUserId);
            push.setDataUserId(dataUserId);
            push.setDataRobotSerialNo(robotSerialNo);
            push.setData(changedData);
        }
        return push;
    }

    @Override
    public void log(String tag) {
        super.log(tag);
        this.data.log(tag);
    }

    @Override
    public void process(Context ctx) {
        String logKey = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
        try {
            this.log(logKey);
            DsmnDbDataAccess.processRemotePush(
                    ctx, this.getPushId(), this.getCmd());

            DsmnDbDataAccess.getUser(ctx);
            // Elders not stored here are ignored: no passcode update and no broadcast, although
            // the push was already recorded.
            if (DsmnDbDataAccess.getElder(ctx, this.data.getElderUserId()).size() > 0){
                // update elder privacy passcode
                DsmnDbModelDsmnElderPrivacy.updateElderPrivacyPasscode(ctx,
                        this.data.getElderUserId(), this.data.getPasscode());

                // Sent only after the passcode is written, so the stored value is already updated
                // when the broadcast goes out.
                LocalBroadcastUtils.broadcastPushObject(this);
            }
        } catch(DsmnException ex){
            // Exceptions are logged and not rethrown; a failed update skips the broadcast.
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
