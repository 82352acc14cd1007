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
 * Push message elder object re-setup
 *
 */
class PushElderIsTracking: Push(), IProcessablePush, IAlertablePush {
    @Expose(serialize = true, deserialize = true)
    @SerializedName("data")
    var data: PushElderIsTrackingData = PushElderIsTrackingData()

    init {
        // Set in init so that every instance carries this type code, including one built by
        // create. process passes it to processRemotePush and saves it as the notification type.
        cmd = PushCmds.ELDER_IS_TRACKING
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    /**
     * Displays push messages on the notification bar
     */
    override fun getNotificationBodyText(context: Context): String {
        return context.getString(R.string.caption_notification_elderly_is_tracking)
    }

    /**
     * Processing acceptable push messages
     */
    override fun process(context: Context) {
        val logKey: String = LogUtils.formatLogKey(CLASSNAME,"process")
        // process returns at once and the work runs on the IO dispatcher in GlobalScope, outside
        // any lifecycle. The caller cannot wait for it, and every failure is only logged below.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // Update processing status of push message
                DsmnDbDataAccess.processRemotePush(context, this@PushElderIsTracking.pushId, this@PushElderIsTracking.cmd)

                // Get application user status; a missing user ends processing with an error
                DsmnDbDataAccess.getUser(context)!!
                // The lookup uses the elder id parsed from the push payload.
                var elderList: List<DsmnElder> = DsmnDbDataAccess.getElder(context, this@PushElderIsTracking.data.elderUserId)
                // If no local elder matches, nothing is stored or broadcast, but the push has
                // already been marked processed above.
                if (elderList.isNotEmpty()) {
                    // Store notification messages
                    val notification = DsmnElderNotification()
                    notification.senderDeviceType = sender.deviceType
                    notification.senderUserId = sender.userId
                    notification.sendDt = sender.sendDt
                    notification.notificationId = this@PushElderIsTracking.pushId
                    notification.elderUserId = this@PushElderIsTracking.data.elderUserId
                    notification.notificationType = this@PushElderIsTracking.cmd
                    // The full payload is kept as JSON so the stored notification can be read back
                    // without this class.
                    notification.notificationDetail = data.toDataString()
                    var insertCount: Long =
                        DsmnDbDataAccess.addElderNotification(context, this@PushElderIsTracking.data.elderUserId, this@PushElderIsTracking.cmd, notification).toLong()

                    // A result of 0 skips only the entity-change broadcast. The push object itself
                    // is still broadcast on the next step.
                    if (insertCount != 0L) {
                        // Database change notification
                        val changed = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
                        LocalBroadcastUtils.broadcastEntityDataChanged(changed)
                    }
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderIsTracking)
                }

            } catch(e: DsmnException) {
                // This catch must come before the Exception catch, or database errors would fall
                // into the generic branch. The NullPointerException from a missing user lands in
                // the generic branch.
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
        const val CLASSNAME: String = "PushElderIsTracking"

        /**
         * Generate push message objects subject to elderly object children processing
         *
         * @param sender Sender of the push message
         * @param contentData Elderly data for processing push messages
         * @param pushId Push message ID
         * @param targetRobotSerialNo Robot serial no. target
         * @param targetElderUserId Elderly user ID to receive the push message
         * @param targetUserId User ID of the application to which the push message is targeted
         * @return [PushElderIsTracking] Return object
         */
        @JvmStatic
        fun create(sender: PushSender, contentData: JSONObject,
                   pushId: String, targetRobotSerialNo: String, targetElderUserId: String, targetUserId: String) : PushElderIsTracking?{
            // Returns null only when the parsed data is null. Otherwise the object has its id,
            // sender, targets and payload set.
            var create: PushElderIsTracking? = null
            var data: PushElderIsTrackingData?  = PushElderIsTrackingData.create(contentData.toString())

            if (data != null) {
                create = PushElderIsTracking()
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
