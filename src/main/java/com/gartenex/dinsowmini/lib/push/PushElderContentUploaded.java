/*
 * Defines the push for the ELDER_CONTENT_UPLOADED command. create builds an instance from the push
 * JSON and the envelope values, returning null when the payload yields no data object. Unlike the
 * downloaded and deleted pushes, process does not look up the elder: it marks the push as
 * processed and then always broadcasts it locally unless that database update throws. Errors are
 * logged, not rethrown.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderContentUploadedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushElderContentUploaded extends Push implements IProcessablePush {
	private static final String CLASSNAME = "PushElderContentUploaded";
	
	@Expose
	@SerializedName("data")
	private PushElderContentUploadedData data;
	
	/**
	 * Starts with an empty payload so log and process have a data object before setData; the
	 * command is fixed to ELDER_CONTENT_UPLOADED.
	 */
	public PushElderContentUploaded() {
		super();
		data = new PushElderContentUploadedData();
		setCmd(PushCmds.ELDER_CONTENT_UPLOADED);
	}
	
	public PushElderContentUploadedData getData() {
		return data;
	}

	public void setData(PushElderContentUploadedData data) {
		this.data = data;
	}
	
	/**
	 * A null result means the payload JSON did not produce a data object; callers must check for
	 * it.
	 */
	public static PushElderContentUploaded create(PushSender pushSender, JSONObject jData, String pushId, String robotSerialNo, String elderUserId, String userId) {
		PushElderContentUploaded ret = null;
		
		PushElderContentUploadedData data = PushElderContentUploadedData.create(jData.toString());
		if (data != null) {
			ret = new PushElderContentUploaded();
			ret.setPushId(pushId);
			ret.getSender().copyData(pushSender);
			ret.setDataElderUserId(elderUserId);
			ret.setDataUserId(userId);
			ret.setDataRobotSerialNo(robotSerialNo);
			ret.setData(data);
		}
		
		return ret;
	}

	@Override
	public void log(String step) {
		super.log(step);
		this.data.log(step);
	}

	@Override
	public void process(Context context) {
		String logStep = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
		
		try {
			log(logStep);
			// The broadcast below comes after the processed flag, so a DsmnException from that
			// update skips the broadcast.
			Logger.d(CLASSNAME, "process", "update remote push state to processed.");
			// update the processed flag in database
			DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
			
			// send local broadcast
			LocalBroadcastUtils.broadcastPushObject(this);
		} catch (DsmnException e) {
			// Both catch branches only log, so a failed push is not reported to the caller.
			Logger.e(CLASSNAME, "process", "database error.", e);
		} catch (Exception e) {
			Logger.e(CLASSNAME, "process", "error occurs.", e);
		}
	}

    @Override
    public IPushData getDataObject() {
        return this.data;
    }
}
