/*
 * Defines the push for the ELDER_CONTENT_DELETED command and removes the matching local files when
 * it is handled. create builds the object from the push JSON and the envelope values, and returns
 * null when PushElderContentUploadedData.create yields nothing. process first marks the push as
 * processed in the database. Only when the elder named in the payload has a local record does it
 * delete the downloaded content image and the media files of every reminder tied to that file,
 * then broadcast the push locally. Errors are logged inside process and never reach the caller.
 */
package com.gartenex.dinsowmini.lib.push;

import android.content.Context;

import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnGeneralReminder;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.push.data.PushElderContentUploadedData;
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils;
import com.gartenex.dinsowmini.lib.utils.LogUtils;
import com.facebook.FacebookSdk;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class PushElderContentDeleted extends Push implements IProcessablePush {
	private static final String CLASSNAME = "PushElderContentDeleted";
	
	/**
	 * Serialized by Gson under the key "data"; the deleted push reuses the uploaded-content
	 * payload type, which supplies the elder user id and the file id that process reads.
	 */
	@Expose
	@SerializedName("data")
	private PushElderContentUploadedData data;
	
	/**
	 * Starts with an empty payload so log and process have a data object before setData is called;
	 * the command is fixed here, not passed in.
	 */
	public PushElderContentDeleted() {
		super();
		data = new PushElderContentUploadedData();
		setCmd(PushCmds.ELDER_CONTENT_DELETED);
	}
	
	public PushElderContentUploadedData getData() {
		return data;
	}

	public void setData(PushElderContentUploadedData data) {
		this.data = data;
	}
	
	/**
	 * Callers must check for null, which is returned when the payload JSON does not produce a data
	 * object; the sender is passed to copyData on this push's own sender object.
	 */
	public static PushElderContentDeleted create(PushSender pushSender, JSONObject jData, String pushId, String robotSerialNo, String elderUserId, String userId) {
		PushElderContentDeleted ret = null;
		
		PushElderContentUploadedData data = PushElderContentUploadedData.create(jData.toString());
		if (data != null) {
			ret = new PushElderContentDeleted();
			ret.setPushId(pushId);
			ret.getSender().copyData(pushSender);
			ret.setDataElderUserId(elderUserId);
			ret.setDataUserId(userId);
			ret.setDataRobotSerialNo(robotSerialNo);
			ret.setData(data);
		}
		
		return ret;
	}

	/**
	 * Logs the envelope fields first and then the payload, both under the same step key.
	 */
	@Override
	public void log(String step) {
		super.log(step);
		this.data.log(step);
	}

	@Override
	public void process(Context context) {
		String logStep = LogUtils.Companion.formatLogKey(CLASSNAME, "process");
		
		try {
			// The processed flag is set before the elder check below, so it is written even when
			// the elder is not stored locally or a later step fails.
			log(logStep);
			
			// update the processed flag in database
			DsmnDbDataAccess.processRemotePush(context, getPushId(), getCmd());
			
			DsmnDbDataAccess.getUser(context);
			// An elder id with no local rows ends processing here: no files are deleted and no
			// broadcast is sent.
			if (DsmnDbDataAccess.getElder(context, this.data.getElderUserId()).size() > 0) {
				// delete the downloaded file
				DsmnUtility.deleteElderDownloadedContentImageByFileId(context, this.data.getElderUserId(), this.data.getFileId());
				
				// A failure while reading reminders is caught here so the local broadcast below
				// still runs.
				try {
					// Gets the reminders that referred to the deleted file; the files of each one
					// are removed in the loop below.
					List<DsmnGeneralReminder> reminderList = DsmnDbDataAccess.elderDownloadedContentDeleted(FacebookSdk.getApplicationContext(), this.data.getElderUserId(), this.data.getFileId());
					if (reminderList.size() > 0) {
						for (DsmnGeneralReminder reminder : reminderList) {
							String alertMediaFileName = reminder.getAlertMediaFilename();
							String alertMediaThumbnailFileName = reminder.getAlertMediaThumbnailFilename();
							String uploadedFileThumbnailFileName = reminder.getUploadedFileThumbnailFilename();
							
							// An empty name skips that deletion, and each of the three names is
							// checked on its own, so a reminder with only a thumbnail still has it
							// removed.
							if (alertMediaFileName.length() > 0) {
								DsmnUtility.deleteElderReminderFile(context, this.data.getElderUserId(), alertMediaFileName);
							}
							if (alertMediaThumbnailFileName.length() > 0) {
								DsmnUtility.deleteElderReminderFile(context, this.data.getElderUserId(), alertMediaThumbnailFileName);
							}
							
							// The uploaded-file thumbnail is located by reminder id and uploaded
							// file id, so it goes through a different delete helper than the two
							// alert media files.
							if (uploadedFileThumbnailFileName.length() > 0) {
								DsmnUtility.deleteElderUploadedContentThumbnailFile(context, this.data.getElderUserId(), reminder.getReminderId(), reminder.getUploadedFileId(), reminder.getUploadedFileThumbnailFilename());
							}
						}
					}
				} catch (DsmnException e) {
					Logger.e(CLASSNAME, "process", "get related reminder list fail.", e);
				}
			
				// send local broadcast
				LocalBroadcastUtils.broadcastPushObject(this);
			}
		} catch (DsmnException e) {
			// DsmnException from the database and any other exception are logged in separate
			// branches; neither is rethrown.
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
