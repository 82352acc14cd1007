/*
 * Turns an abnormal heart-rate push into a stored elder notification. create parses the JSON
 * content into PushElderAbnormalHeartRateData and sets the push id, sender and target fields,
 * returning null when parsing yields nothing. process then runs on an IO coroutine: it logs the
 * push, marks it as processed, and saves a notification only when the elder is on record. After
 * saving, it broadcasts the entity change and the push itself. The cmd given at construction picks
 * the alert caption and the stored notification type.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElderNotification
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

class PushElderAbnormalHeartRate(cmd: Int): Push(), IProcessablePush, IAlertablePush {

	companion object{

		const val CLASSNAME = "PushElderAbnormalHeartRate"

		/**
		 * The content is parsed from contentData.toString(), so the JSONObject is turned back into
		 * text first. The sender is passed to copyData on this push's own sender object instead of
		 * replacing the reference.
		 */
		@JvmStatic
		fun create(cmd: Int, sender: PushSender, contentData: JSONObject, pushId: String, targetRobotSerialNo: String, targetElderUserId: String, targetUserId: String): PushElderAbnormalHeartRate? {
			val data = PushElderAbnormalHeartRateData.create(contentData.toString())
			return if (data != null) {
				PushElderAbnormalHeartRate(cmd).also {
					it.pushId = pushId
					it.sender.copyData(sender)
					it.dataElderUserId = targetElderUserId
					it.dataUserId = targetUserId
					it.dataRobotSerialNo = targetRobotSerialNo
					it.data = data
				}
			} else {
				null
			}
		}

	}

	/**
	 * Starts as an empty payload, so the property is never null before create replaces it with the
	 * parsed data.
	 */
	@Expose
	@SerializedName("data")
	var data : PushElderAbnormalHeartRateData = PushElderAbnormalHeartRateData();

	/**
	 * cmd is inherited from Push. Setting it here lets one class serve both the high and the low
	 * heart-rate command.
	 */
	init {
		this.cmd = cmd
	}

	override fun getDataObject(): IPushData {
		return data
	}

	override fun getNotificationBodyText(context: Context): String {
		// Only 12049 gets the high-rate caption. Every other cmd, including unknown ones, shows
		// the low-rate text.
		return when(cmd){
			// high heart rate
			PushCmds.ELDER_HIGH_HEART_RATE -> {
				context.getString(R.string.caption_notification_high_heart_rate)
			}
			else -> {
				context.getString(R.string.caption_notification_low_heart_rate)
			}
		}
	}

	override fun log(logKey: String) {
		super.log(logKey)
		Logger.d("$logKey cmd: $cmd")
		this.data.log(logKey)
	}

	/**
	 * Returns at once, because the work runs in GlobalScope on Dispatchers.IO. Callers can't wait
	 * for it or cancel it, and failures are only logged. The status update runs before the elder
	 * check, so a push is marked as processed even when no notification is saved.
	 */
	override fun process(context: Context) {
		val logKey = LogUtils.formatLogKey(CLASSNAME, "process")
		val funcName = "process"
		GlobalScope.launch(Dispatchers.IO) {
			try {
				log(logKey)
				// update push transaction status.
				DsmnDbDataAccess.processRemotePush(context, pushId, cmd)
				// check login status
				DsmnDbDataAccess.getUser(context)
				// check elder existences
				val listElder = DsmnDbDataAccess.getElder(context, data.elderUserId)
				// An empty elder list ends the work silently: nothing is saved and nothing is
				// broadcast.
				if(listElder.isNotEmpty()) {
					// elder already exist. insert notification.
					val notification = DsmnElderNotification()
					notification.senderDeviceType = this@PushElderAbnormalHeartRate.sender.deviceType
					notification.senderUserId = this@PushElderAbnormalHeartRate.sender.userId
					notification.sendDt = this@PushElderAbnormalHeartRate.sender.sendDt
					notification.notificationId = this@PushElderAbnormalHeartRate.pushId
					notification.elderUserId = this@PushElderAbnormalHeartRate.data.elderUserId
					notification.notificationType = this@PushElderAbnormalHeartRate.cmd
					// The detail is the payload's own JSON, for example
					// {"elder_user_id":"e1","pulse":130,...}, so it can be read back with
					// PushElderAbnormalHeartRateData.create.
					notification.notificationDetail = this@PushElderAbnormalHeartRate.data.toDataString()
					val insertCount = DsmnDbDataAccess.addElderNotification(context, notification.elderUserId, this@PushElderAbnormalHeartRate.cmd, notification)
					// The entity change is broadcast only for a non-zero insert count. The push object
					// below is broadcast either way.
					if(insertCount != 0){
						val changedData = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
						LocalBroadcastUtils.broadcastEntityDataChanged(changedData)
					}
					// broadcast the push object.
					LocalBroadcastUtils.broadcastPushObject(this@PushElderAbnormalHeartRate)
				}
			} catch (se: DsmnException){
				// This catch must stay before the general Exception catch, or it would never be
				// reached.
				Logger.e(CLASSNAME, funcName, "database error.", se)
			} catch (e: Exception){
				Logger.e(CLASSNAME, funcName, "error occurs.", e)
			}
		}

	}

}
