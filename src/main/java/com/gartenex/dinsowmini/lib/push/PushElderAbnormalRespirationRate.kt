/*
 * Represents a pushed alert about an elder's abnormal respiration rate, built from a JSON payload
 * and then processed in the background. create parses the payload into
 * PushElderAbnormalRespirationRateData and fills in the routing fields. process records the alert
 * as an elder notification when the elder is known, then broadcasts both the entity change and
 * this push object. The command given to the constructor is kept in cmd, and it sets both the
 * stored notification type and whether the body text says high or low.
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

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class PushElderAbnormalRespirationRate(cmd: Int) : Push(),
    IProcessablePush, IAlertablePush {

    companion object {
        const val CLASSNAME = "PushElderAbnormalRespirationRate"

        @JvmStatic
        fun create(
            cmd: Int, sender: PushSender, contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String
        ): PushElderAbnormalRespirationRate? {
            // A null parse result rejects the payload, so create returns null and callers must
            // handle that case.
            val data = PushElderAbnormalRespirationRateData.create(contentData.toString())
            if (data != null) {
                val push = PushElderAbnormalRespirationRate(cmd)
                push.pushId = pushId
                // copyData receives the incoming sender rather than replacing the sender field.
                push.sender.copyData(sender)
                // The target elder, user and robot values come from the caller, while process
                // looks up the elder id inside the payload instead.
                push.dataElderUserId = targetElderUserId
                push.dataUserId = targetUserId
                push.dataRobotSerialNo = targetRobotSerialNo
                push.data = data
                return push
            }

            return null
        }
    }

    /**
     * data of abnormal respiration rate
     */
    @Expose
    @SerializedName("data")
    var data = PushElderAbnormalRespirationRateData()

    init {
        // Whatever command number is passed in is kept unchanged.
        this.cmd = cmd
    }

    override fun log(logKey: String) {
        super.log(logKey)
        Logger.d("$logKey cmd: $cmd")
        data.log(logKey)
    }

    override fun getDataObject(): IPushData {
        return data
    }

    override fun getNotificationBodyText(context: Context): String {
        // 12053 is the high respiration rate command, anything else is treated as low
        val text =
            if (cmd == PushCmds.ELDER_HIGH_RESPIRATION_RATE)
                context.getString(R.string.caption_notification_high_respiration_rate)
            else
                context.getString(R.string.caption_notification_low_respiration_rate)

        return text
    }

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")

        // Runs on the IO dispatcher in GlobalScope, so process returns at once and nothing waits
        // for the job.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)

                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)
                // a current user is required
                DsmnDbDataAccess.getUser(context)!!
                // If there is no current user, the preceding !! throws and the generic catch logs
                // it before anything is stored; an empty elder list skips storing and both
                // broadcasts.
                val elderList = DsmnDbDataAccess.getElder(context, data.elderUserId)
                if (elderList.isNotEmpty()) {
                    val elderNoti = DsmnElderNotification()
                    elderNoti.senderDeviceType = sender.deviceType
                    elderNoti.senderUserId = sender.userId
                    elderNoti.sendDt = sender.sendDt
                    elderNoti.notificationId = pushId
                    elderNoti.elderUserId = data.elderUserId
                    elderNoti.notificationType = cmd
                    // The payload's Gson JSON is saved as the detail, which keeps the respiration
                    // values with the notification.
                    elderNoti.notificationDetail = data.toDataString()

                    val code = DsmnDbDataAccess.addElderNotification(
                        context,
                        elderNoti.elderUserId,
                        cmd,
                        elderNoti
                    )
                    // A nonzero code counts as a stored row and triggers the INSERT change
                    // broadcast; the push object is broadcast afterwards whatever the code is.
                    if (code != 0) {
                        val entityDataChanged =
                            DbEntityDsmnElderNotification.createEntityDataChanged(
                                EntityChangedType.INSERT,
                                elderNoti.elderUserId
                            )
                        LocalBroadcastUtils.broadcastEntityDataChanged(entityDataChanged)
                    }
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderAbnormalRespirationRate)
                }
            } catch (e: DsmnException) {
                // Errors are logged and swallowed, never rethrown.
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch (e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }
    }
}
