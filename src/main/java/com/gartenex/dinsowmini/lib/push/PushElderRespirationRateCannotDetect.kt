/*
 * Turns an incoming push into a stored elder notification plus local broadcasts. The companion
 * create parses the JSON content into a PushElderRespirationRateCannotDetectData and copies the
 * sender and target fields onto a new push. process then works on an IO coroutine: it records the
 * push as processed, checks that the elder named in the data is known on this device, and inserts
 * a notification row. It then broadcasts the entity change and the push object itself. The data
 * field is serialized by Gson under "data" and is also returned by getDataObject.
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

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushElderRespirationRateCannotDetect : Push(), IProcessablePush, IAlertablePush {
    init {
        // Set in the initializer, so every instance made through the no-argument constructor, as
        // create does, carries this command before any field is filled.
        cmd = PushCmds.ELDER_CANNOT_DETECT_RESPIRATION_RATE
    }

    companion object {
        const val CLASSNAME = "PushElderRespirationRateCannotDetect"

        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushElderRespirationRateCannotDetect? {
            // The JSONObject is turned back into text so Gson can map it onto the data class. If
            // Gson yields null, create returns null and the caller gets no push.
            val jsonString = contentData.toString()
            val d = PushElderRespirationRateCannotDetectData.create(jsonString)
            return if (d != null) {
                PushElderRespirationRateCannotDetect().also {
                    it.pushId = pushId
                    it.sender.copyData(sender)
                    // These target ids go to the base push fields. The elder check in process uses
                    // data.elderUserId from the payload instead.
                    it.dataElderUserId = targetElderUserId
                    it.dataUserId = targetUserId
                    it.dataRobotSerialNo = targetRobotSerialNo
                    it.data = d
                }
            } else null
        }
    }
    
    @Expose
    @SerializedName("data")
    var data: PushElderRespirationRateCannotDetectData = PushElderRespirationRateCannotDetectData()

    /**
     * The base push fields are logged first, then the payload fields, all under the same key.
     */
    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getDataObject(): IPushData? = data

    override fun getNotificationBodyText(context: Context): String {
        return context.getString(R.string.caption_notification_no_respiration_rate_value)
    }

    /**
     * Returns at once. The work runs on GlobalScope, so it is not tied to any lifecycle, and every
     * failure is caught and logged inside the coroutine rather than thrown to the caller.
     */
    override fun process(context: Context) {
        val funcName = "process"
        val logKey = LogUtils.formatLogKey(CLASSNAME, funcName)

        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // Runs before the elder check, so the push is recorded as processed even when it
                // is then ignored.
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // If there is no user, the !! throws. The generic Exception catch logs it, and no
                // notification is stored or broadcast.
                DsmnDbDataAccess.getUser(context)!!.let {
                    val ls = DsmnDbDataAccess.getElder(context, data.elderUserId)
                    // An empty list for data.elderUserId means the elder is not on this device, so
                    // nothing more happens.
                    if (ls.isNotEmpty()) { //Only process push if it is for the elder!
                        //Add notification to the database.
                        val n = DsmnElderNotification()
                        n.senderDeviceType = sender.deviceType
                        n.senderUserId = sender.userId
                        n.sendDt = sender.sendDt
                        n.notificationId = pushId
                        n.elderUserId = data.elderUserId
                        n.notificationType = cmd
                        // The detail column holds the JSON of the payload, so respiration_rate,
                        // elder_user_id and respiration_measured_dt can be read back later.
                        n.notificationDetail = data.toDataString()
                        n.let { en ->
                            DsmnDbDataAccess.addElderNotification(context, en.elderUserId, cmd, en).let { insertCount ->
                                if (insertCount != 0) { //Insert successful.
                                    // The entity-change broadcast is sent only when at least one
                                    // row was inserted. The push object is broadcast afterwards
                                    // whatever the insert result.
                                    DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, en.elderUserId).let { ed ->
                                        LocalBroadcastUtils.broadcastEntityDataChanged(ed)
                                    }
                                }
                            }
                        }
                        //Broadcast the push object.
                        LocalBroadcastUtils.broadcastPushObject(this@PushElderRespirationRateCannotDetect)
                    }
                }
            } catch (ex: DsmnException) {
                // DsmnException is caught before the general Exception so database failures get
                // their own message.
                Logger.e(CLASSNAME, funcName, "database error.", ex)
            } catch (ex: Exception) {
                Logger.e(CLASSNAME, funcName, "error occurs.", ex)
            }
        }
    }
}
