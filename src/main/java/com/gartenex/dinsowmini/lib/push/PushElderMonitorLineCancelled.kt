/*
 * Handles a push saying that an elder's monitor line was cancelled. create builds the object from
 * the sender and the JSON content, then returns null when the payload cannot be parsed. process
 * does its work on a background IO coroutine and returns at once. There it logs the push, marks it
 * processed and, only for an elder stored locally, clears the monitor line when the logged-in user
 * sent the push. It then stores a notification and sends local broadcasts. getNotificationBodyText
 * and getDataObject expose the payload for display and generic handling.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElder
import com.gartenex.dinsowmini.core.data.DsmnElderNotification
import com.gartenex.dinsowmini.core.data.DsmnUser
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.db.broadcast.EntityChangedType
import com.gartenex.dinsowmini.lib.db.broadcast.EntityDataChanged
import com.gartenex.dinsowmini.lib.db.entity.DbEntityDsmnElderNotification
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PushElderMonitorLineCancelled : Push(), IProcessablePush, IAlertablePush {
    @Expose
    @SerializedName("data")
    var data: PushElderMonitorLineCancelledData = PushElderMonitorLineCancelledData()

    init {
        // Sets cmd at construction, so processRemotePush and the stored notificationType both get
        // this command.
        cmd = PushCmds.ELDER_MONITOR_LINE_CANCELLED
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getNotificationBodyText(context: Context): String {
        // Fills the localized caption with the user name from the payload.
        val format = context.getString(R.string.caption_notification_monitor_line_cancelled)
        return String.format(format, data.userName)
    }

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")
        // GlobalScope ties this work to no lifecycle. Errors are caught inside the coroutine, so
        // none reach the caller of process.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // log class object
                this@PushElderMonitorLineCancelled.log(logKey)

                /* process push */
                // mark processed.
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // only handle elders known locally.
                val user: DsmnUser = DsmnDbDataAccess.getUser(context)
                // Runs after the push is already marked processed. An empty list therefore skips
                // the notification and both broadcasts, but the push still counts as processed.
                val elder: List<DsmnElder> =
                    DsmnDbDataAccess.getElder(context, data.elderUserId)
                if (elder.isNotEmpty()) {
                    // clear elder monitor-line if sender is login user.
                    if (user.userId.equals(sender.userId)) {
                        // Other senders' cancellations leave the local monitor line as it is. They
                        // are still recorded as a notification below.
                        DsmnDbDataAccess.clearElderMonitorLine(context, data.elderUserId)
                    }

                    // add notification to database.
                    val notifData = DsmnElderNotification()
                    notifData.senderDeviceType = sender.deviceType
                    notifData.senderUserId = sender.userId
                    notifData.sendDt = sender.sendDt
                    notifData.notificationId = pushId
                    notifData.elderUserId = data.elderUserId
                    notifData.notificationType = cmd
                    // Stores the whole payload as JSON, so a reader can rebuild it with
                    // PushElderMonitorLineCancelledData.create.
                    notifData.notificationDetail = data.toDataString()
                    // A count of 0 means no row was added, and then no entity-change broadcast is
                    // sent.
                    val insertCount = DsmnDbDataAccess.addElderNotification(
                        context,
                        data.elderUserId,
                        cmd,
                        notifData
                    )

                    // send broadcast
                    if (insertCount != 0) {
                        // The change event is keyed by the elder's user id, which tells listeners
                        // which elder's notifications changed.
                        val eventData: EntityDataChanged = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notifData.elderUserId)
                        LocalBroadcastUtils.broadcastEntityDataChanged(eventData)
                    }

                    // send broadcast request of push-object
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderMonitorLineCancelled)
                }
            } catch (e: DsmnException) {
                // Database errors are caught first and logged separately. Both catches only log,
                // and nothing is retried.
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch (e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }
    }

    override fun getDataObject(): IPushData? {
        return data
    }

    companion object {
        /**
         * Used as the log tag and in the log key.
         */
        const val CLASSNAME = "PushElderMonitorLineCancelled"

        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String
        ): PushElderMonitorLineCancelled? {
            // The JSON object is turned back into a string so Gson can parse it. A null result
            // makes create return null.
            val data = PushElderMonitorLineCancelledData.create(contentData.toString())
            return if (data != null) {
                PushElderMonitorLineCancelled().apply {
                    this.pushId = pushId
                    // The sender's data is copied into this push's own sender object instead of
                    // replacing the reference.
                    this.sender.copyData(sender)
                    this.setDataElderUserId(targetElderUserId)
                    this.setDataUserId(targetUserId)
                    this.setDataRobotSerialNo(targetRobotSerialNo)
                    // Assigned last, so the parsed payload replaces the default one created with
                    // the field.
                    this.data = data
                }
            } else {
                null
            }
        }
    }
}
