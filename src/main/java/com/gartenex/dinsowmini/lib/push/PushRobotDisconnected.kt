/*
 * Builds and handles the push that reports a robot disconnection. Create parses the payload into
 * PushRobotDisconnectedData and copies the sender and target ids. Process runs on a background
 * coroutine and records the push. When a target elder id is present, it stores an elder
 * notification built from the sender fields and the serialized payload. It then fires an
 * entity-changed event if a row was inserted, and broadcasts the push object. The IAlertablePush
 * side supplies a fixed body text from resources.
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

class PushRobotDisconnected : Push(), IProcessablePush, IAlertablePush
{
    companion object
    {
        const val CLASSNAME = "PushRobotDisconnected"

        @JvmStatic
        fun create(sender : PushSender, contentData : JSONObject, pushId : String, targetRobotSerialNo : String, targetElderUserId : String, targetUserId : String): PushRobotDisconnected?
        {
            var ret : PushRobotDisconnected? = null
            val jsonString = contentData.toString()
            val data = PushRobotDisconnectedData.create(jsonString)
            if (data != null)
            {
                val newPush = PushRobotDisconnected()
                newPush.pushId = pushId
                newPush.sender.copyData(sender)
                newPush.dataElderUserId = targetElderUserId
                newPush.dataUserId = targetUserId
                newPush.dataRobotSerialNo = targetRobotSerialNo
                newPush.data = data
                ret = newPush
            }
            return ret
        }
    }

    @Expose
    @SerializedName("data")
    var data = PushRobotDisconnectedData()

    init
    {
        cmd = PushCmds.ROBOT_DISCONNECTED
    }

    override fun log(logKey: String)
    {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getDataObject(): IPushData?
    {
        return data
    }

    override fun getNotificationBodyText(context: Context): String
    {
        // The text comes from a string resource alone; reason and robot serial number are not
        // included.
        return context.getString(R.string.caption_notification_robot_disconnected)
    }

    override fun process(context: Context)
    {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")

        // Work runs on the IO dispatcher, and process returns before the database calls finish.
        GlobalScope.launch(Dispatchers.IO) {
            try
            {
                log(logKey)

                // Recorded before the elder check, so this happens even for pushes that create no
                // notification.
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // Gated on the target elder id set by create, not on anything in the payload. An
                // empty id stops after processRemotePush, with no notification row and no
                // broadcast.
                if (dataElderUserId.length > 0)
                {
                    // notification.
                    val notification = DsmnElderNotification()
                    notification.senderDeviceType = sender.deviceType
                    notification.senderUserId = sender.userId
                    notification.sendDt = sender.sendDt
                    // The push id doubles as the notification id, tying the stored row to the push
                    // recorded above.
                    notification.notificationId = pushId
                    notification.elderUserId = dataElderUserId
                    notification.notificationType = cmd
                    // Stores the payload as JSON, e.g.
                    // {"robot_serial_no":"R1","reason":"timeout"}, so the reason survives in the
                    // row.
                    notification.notificationDetail = data.toDataString()

                    val insertCount = DsmnDbDataAccess.addElderNotification(context, notification.elderUserId, cmd, notification)
                    // An insert count of 0 skips the entity-changed event, but the push object is
                    // broadcast either way.
                    if (insertCount != 0)
                    {
                        // raise notification updated event.
                        val change = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
                        // Listeners receive an INSERT change keyed by the elder id, not by the
                        // notification id.
                        LocalBroadcastUtils.broadcastEntityDataChanged(change)
                    }

                    // raise new notification.
                    LocalBroadcastUtils.broadcastPushObject(this@PushRobotDisconnected)
                }
            }
            catch(ex: DsmnException)
            {
                // Checked before the general Exception handler so database failures get their own
                // log message.
                Logger.e(CLASSNAME, "process", "database error.", ex)
            }
            catch(ex: Exception)
            {
                Logger.e(CLASSNAME, "process", "error occurs.", ex)
            }
        }
    }
}
