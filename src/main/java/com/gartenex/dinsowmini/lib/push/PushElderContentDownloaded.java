/*
 * Defines the push for the ELDER_CONTENT_DOWNLOADED command, which carries the same payload type
 * as the uploaded and deleted pushes. create turns the push JSON and envelope values into an
 * instance, or returns null when the payload yields no data object. process marks the push as
 * processed and broadcasts it locally only when the payload's elder has a local record. It deletes
 * and downloads nothing itself, and errors are logged rather than thrown.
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

public class PushElderContentDownloaded extends Push implements IProcessablePush {
	private static final String CLASSNAME = "PushElderContentDownloaded";
	
	@Expose
	@SerializedName("data")
	private PushElderContentUploadedData data;
	
	/**
	 * The payload starts empty so log and process have a data object before setData runs; the
	 * command is fixed to ELDER_CONTENT_DOWNLOADED.
	 */
	public PushElderContentDownloaded() {
		super();
		data = new PushElderContentUploadedData();
		setCmd(PushCmds.ELDER_CONTENT_DOWNLOADED);
	}
	
	public PushElderContentUploadedData getData() {
		return data;
	}

	public void setData(PushElderContentUploadedData data) {
		this.data = data;
	}
	
	/**
	 * Returns null when the payload JSON does not produce a data object, so callers must check
	 * before calling process.
	 */
	public static PushElderContentDownloaded create(PushSender pushSender, JSONObject jData, String pushId, String robotSerialNo, String elderUserId, String userId) {
		PushElderContentDownloaded ret = null;
		
		PushElderContentUploadedData data = PushElderContentUploadedData.create(jData.toString());
		if (data != null) {
			ret = new PushElderContentDownloaded();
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
			// The processed flag is written before the elder check, so it is set whether or not a
			// broadcast follows.
			log(logStep);
			
			// update the processed flag in database
			DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
			
			DsmnDbDataAccess.getUser(context);
			// With no local rows for the elder, the push ends without a broadcast.
			if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() > 0) {
				// send local broadcast
				LocalBroadcastUtils.broadcastPushObject(this);
			}
		} catch (DsmnException e) {
			// Database errors and other exceptions are logged in separate branches and never reach
			// the caller.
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
