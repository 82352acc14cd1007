package com.gartenex.dinsowmini.lib.push

import android.content.Context
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElder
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

/**
 * Push message that elder notifications were verified
 *
 */
class PushElderIsVerified: Push(), IProcessablePush, IAlertablePush {
    @Expose(serialize = true, deserialize = true)
    @SerializedName("data")
    var data: PushElderIsVerifiedData = PushElderIsVerifiedData()

    init {
        // Set in init so that every instance, including one from create, carries this type code.
        // It is passed to processRemotePush, notificationAreVerified's record is tied to it, and
        // it is saved as the notification type.
        cmd = PushCmds.ELDER_IS_VERIFIED
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    /**
     * Displays push messages on the notification bar.
     */
    override fun getNotificationBodyText(context: Context): String {
        // The caption's format placeholder is filled with the verifying user's name from the
        // payload. String.format uses the device's default locale.
        return String.format(context.getString(R.string.caption_notification_elder_verified), data.userName)
    }

    /**
     * Processing acceptable push messages.
     *
     */
    override fun process(context: Context) {
        val logKey: String = LogUtils.formatLogKey(CLASSNAME,"process")
        // Runs asynchronously in GlobalScope on the IO dispatcher, so process returns before any
        // database work. Failures are logged and never reach the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // Update processing status of push message
                DsmnDbDataAccess.processRemotePush(context, this@PushElderIsVerified.pushId, this@PushElderIsVerified.cmd)
                // Get application user status; a missing user ends processing with an error
                DsmnDbDataAccess.getUser(context)!!
                // Nothing below runs unless the elder named in the payload exists locally. The
                // push is still marked processed.
                var elderList: List<DsmnElder> = DsmnDbDataAccess.getElder(context, this@PushElderIsVerified.data.elderUserId)
                // The listed notifications are marked verified before this push is stored as its
                // own notification. If that step throws, no record is added and nothing is
                // broadcast.
                if (elderList.isNotEmpty()) {
                    // Mark the notifications as verified
                    DsmnDbDataAccess.notificationAreVerified(
                        context,
                        this@PushElderIsVerified.data.elderUserId,
                        this@PushElderIsVerified.data.pushIds,
                        this@PushElderIsVerified.data.deviceType,
                        this@PushElderIsVerified.sender.sendDt,
                        this@PushElderIsVerified.data.userId,
                        this@PushElderIsVerified.data.userName
                    )

                    // Store notification messages
                    val notification = DsmnElderNotification()
                    notification.senderDeviceType = sender.deviceType
                    notification.senderUserId = sender.userId
                    notification.sendDt = sender.sendDt
                    notification.notificationId = this@PushElderIsVerified.pushId
                    notification.elderUserId = this@PushElderIsVerified.data.elderUserId
                    notification.notificationType = this@PushElderIsVerified.cmd
                    notification.notificationDetail = data.toDataString()
                    // The sender's send time is used both as the verification time above and as
                    // this record's send time.
                    var insertCount: Long =  DsmnDbDataAccess.addElderNotification(context, this@PushElderIsVerified.data.elderUserId, this@PushElderIsVerified.cmd, notification).toLong()

                    // A result of 0 skips only the entity-change broadcast. The push object is
                    // still broadcast after this.
                    if (insertCount != 0L) {
                        // Database change notification
                        val changed = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
                        LocalBroadcastUtils.broadcastEntityDataChanged(changed)
                    }
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderIsVerified)
                }

            } catch(e: DsmnException) {
                // This catch must precede the Exception catch. The NullPointerException from a
                // missing user is handled by the generic branch.
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch(e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }

    }

    override fun getDataObject(): IPushData {
        return data;
    }

    companion object {
        const val CLASSNAME: String = "PushElderIsVerified"

        /**
         * Generate push message objects subject to updated elderly child objects
         *
         * @param sender Sender of the push message
         * @param contentData Elderly data for processing push messages
         * @param pushId Push message ID
         * @param targetRobotSerialNo Robot serial No. target
         * @param targetElderUserId Elderly user ID to receive the push message
         * @param targetUserId User ID of application targeted in push message
         * @return [PushElderIsVerified] Return object
         */
        @JvmStatic
        fun create(sender: PushSender, contentData: JSONObject,
                   pushId: String, targetRobotSerialNo: String, targetElderUserId: String, targetUserId: String) : PushElderIsVerified?{
            var create: PushElderIsVerified? = null
            // A null result from parsing makes create return null instead of an object with an
            // empty payload.
            var data: PushElderIsVerifiedData?  = PushElderIsVerifiedData.create(contentData.toString())

            if (data != null) {
                create = PushElderIsVerified()
                create.pushId  = pushId
                create.sender.copyData(sender)
                create.setDataElderUserId(targetElderUserId)
                create.setDataUserId(targetUserId)
                create.setDataRobotSerialNo(targetRobotSerialNo)
                create.data    = data
            }
            return create
        }
    }
}
