/*
 * Represents a push reporting that an elder has shown no movement past a time limit, and turns it
 * into a stored notification plus local broadcasts. create parses the JSON content into
 * PushElderNoMovementExceedTimeData and fills the routing fields, or returns null when parsing
 * yields nothing. process works on a background coroutine: it records the push by id and command,
 * requires a stored user, and for a known elder saves a DsmnElderNotification built from the
 * sender and payload. getNotificationBodyText chooses the alert caption from the exceed type.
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushElderNoMovementExceedTime : Push(), IProcessablePush, IAlertablePush {
    companion object {
        const val CLASSNAME = "PushElderNoMovementExceedTime"

        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushElderNoMovementExceedTime? {

            // The JSONObject is turned back into text for Gson; absent keys keep the data class
            // defaults.
            val pushData = PushElderNoMovementExceedTimeData.create(contentData.toString())
            return if (pushData != null) {
                PushElderNoMovementExceedTime().apply {
                    this.pushId = pushId
                    // The given sender is passed to copyData on this push's own sender rather than
                    // replacing the reference.
                    this.sender.copyData(sender)
                    this.dataElderUserId = targetElderUserId
                    this.dataUserId = targetUserId
                    this.dataRobotSerialNo = targetRobotSerialNo
                    this.data = pushData
                }
            } else {
                null
            }
        }
    }

    /**
     * Starts as an empty data object so it is never null; create replaces it with the parsed
     * payload.
     */
    @Expose
    @SerializedName("data")
    var data: PushElderNoMovementExceedTimeData = PushElderNoMovementExceedTimeData()

    init {
        this.cmd = PushCmds.ELDER_NO_MOVEMENT_EXCEED_TIME
    }

    override fun getDataObject(): IPushData {
        return this.data
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getNotificationBodyText(context: Context): String {
        // Only EXCEED_TYPE_2_MINUTES (1) selects the two-minute caption; any other value,
        // including EXCEED_TYPE_NOT_SET (0) when the key was absent and EXCEED_TYPE_2_HOURS (2),
        // gets the two-hour caption.
        return if (data.exceedType == PushElderNoMovementExceedTimeData.EXCEED_TYPE_2_MINUTES) {
            context.getString(R.string.caption_notification_no_movement_exceed_time_2_minute)
        } else {
            context.getString(R.string.caption_notification_no_movement_exceed_time_2_hour)
        }
    }

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")
        // Work runs in a coroutine on the IO dispatcher, so process returns at once and failures
        // are only logged, never passed to the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // processRemotePush runs before the user and elder checks, so it still happens
                // when those later steps abort.
                DsmnDbDataAccess.processRemotePush(context, this@PushElderNoMovementExceedTime.pushId, this@PushElderNoMovementExceedTime.cmd)

                // A missing user aborts processing through the error handler below
                DsmnDbDataAccess.getUser(context)!!
                val dsmnElder = DsmnDbDataAccess.getElder(context, this@PushElderNoMovementExceedTime.data.elderUserId)
                // The elder is looked up by the payload's elderUserId; an empty result skips the
                // notification and both broadcasts without logging.
                if (dsmnElder.isNotEmpty()) {
                    val notification = DsmnElderNotification().apply {
                        senderDeviceType = this@PushElderNoMovementExceedTime.sender.deviceType
                        senderUserId = this@PushElderNoMovementExceedTime.sender.userId
                        sendDt = this@PushElderNoMovementExceedTime.sender.sendDt
                        notificationId = this@PushElderNoMovementExceedTime.pushId
                        elderUserId = this@PushElderNoMovementExceedTime.data.elderUserId
                        notificationType = this@PushElderNoMovementExceedTime.cmd
                        // The stored detail is the payload serialized back to JSON, and the stored
                        // type is this push's command.
                        notificationDetail = this@PushElderNoMovementExceedTime.data.toDataString()
                    }
                    // Only a non-zero result from addElderNotification sends an INSERT change
                    // keyed by the elder's id; a zero result sends no entity change.
                    if (DsmnDbDataAccess.addElderNotification(context, this@PushElderNoMovementExceedTime.data.elderUserId, this@PushElderNoMovementExceedTime.cmd, notification) != 0) {
                        val entityDataChanged = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
                        LocalBroadcastUtils.broadcastEntityDataChanged(entityDataChanged)
                    }

                    // The push object is broadcast for any known elder, whatever the insert
                    // result.
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderNoMovementExceedTime)
                }
            } catch (e: DsmnException) {
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch (e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }
    }
}
