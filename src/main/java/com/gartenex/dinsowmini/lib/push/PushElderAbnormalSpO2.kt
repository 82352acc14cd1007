/*
 * Represents a pushed low-SpO2 alert for an elder, parsed from a JSON payload and processed in the
 * background in the same way as the respiration-rate push. create builds the object from
 * PushElderAbnormalSpO2Data and the caller's routing values. process records a notification for a
 * known elder, then broadcasts the change and the push. Unlike the respiration push, the command
 * is fixed at construction, so the notification type and body text never vary.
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

class PushElderAbnormalSpO2 : Push(),
    IProcessablePush, IAlertablePush {

    companion object {
        const val CLASSNAME = "PushElderAbnormalSpO2"

        @JvmStatic
        fun create(sender: PushSender, contentData: JSONObject,
                   pushId: String,
                   targetRobotSerialNo: String,
                   targetElderUserId: String,
                   targetUserId: String
        ): PushElderAbnormalSpO2? {
            // A null parse result rejects the payload and makes create return null instead of a
            // push.
            val data = PushElderAbnormalSpO2Data.create(contentData.toString())
            if (data != null) {
                val push = PushElderAbnormalSpO2()
                push.pushId = pushId
                // The incoming sender goes through copyData instead of replacing the sender field.
                push.sender.copyData(sender)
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
     * data of abnormal SpO2
     */
    @Expose
    @SerializedName("data")
    var data = PushElderAbnormalSpO2Data()

    /**
     * Because init sets cmd, every instance, including one built by create, carries the low-SpO2
     * command.
     */
    init {
        // low SpO2 command
        this.cmd = PushCmds.ELDER_LOW_SPO2
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getDataObject(): IPushData {
        return data
    }

    /**
     * Returns the same caption for every instance, since cmd cannot vary.
     */
    override fun getNotificationBodyText(context: Context): String = context.getString(R.string.caption_notification_low_spo2)

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")

        // Runs on the IO dispatcher in GlobalScope, so process returns immediately and the caller
        // gets no result or error.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)

                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)
                // a current user is required
                DsmnDbDataAccess.getUser(context)!!
                // A missing current user makes the preceding !! throw into the generic catch
                // before anything is written; the elder is then found by the payload's
                // elderUserId, not by the target elder id set in create.
                val elderList = DsmnDbDataAccess.getElder(context, data.elderUserId)
                if (elderList.isNotEmpty()) {
                    val elderNoti = DsmnElderNotification()
                    elderNoti.senderDeviceType = sender.deviceType
                    elderNoti.senderUserId = sender.userId
                    elderNoti.sendDt = sender.sendDt
                    elderNoti.notificationId = pushId
                    elderNoti.elderUserId = data.elderUserId
                    elderNoti.notificationType = cmd
                    elderNoti.notificationDetail = data.toDataString()

                    val code = DsmnDbDataAccess.addElderNotification(
                        context,
                        elderNoti.elderUserId,
                        cmd,
                        elderNoti
                    )
                    // Only a nonzero code triggers the INSERT change broadcast; the push object
                    // itself is broadcast for any known elder.
                    if (code != 0) {
                        val entityDataChanged =
                            DbEntityDsmnElderNotification.createEntityDataChanged(
                                EntityChangedType.INSERT,
                                elderNoti.elderUserId
                            )
                        LocalBroadcastUtils.broadcastEntityDataChanged(entityDataChanged)
                    }
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderAbnormalSpO2)
                }
            } catch (e: DsmnException) {
                // Database errors and other errors are both logged and swallowed.
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch (e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }
    }
}
