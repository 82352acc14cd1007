/*
 * Represents a robot turn-off push message and handles it on arrival. The companion create parses
 * the push content JSON into PushRobotTurnOffData and puts sender, push id and target ids onto a
 * new instance, whose cmd the init block has already set to ROBOT_TURN_OFF. process then runs on a
 * background coroutine: it logs the push, records it through DsmnDbDataAccess, and, when an elder
 * user is targeted, stores an elder notification and broadcasts the change and the push locally.
 * getNotificationBodyText supplies the alert text from a string resource.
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

class PushRobotTurnOff(): Push(), IProcessablePush, IAlertablePush {

    @SerializedName("data")
    @Expose
    var data: PushRobotTurnOffData = PushRobotTurnOffData()

    companion object {
        const val CLASSNAME = "PushRobotTurnOff"

        // Returns null when Gson yields no data object, so callers must handle a missing push; a
        // malformed JSON string makes Gson throw rather than return null.
        @JvmStatic
        fun create(_sender: PushSender, _contentData: JSONObject, _pushId: String, _targetRobotSerialNo: String, _targetElderUserId: String, _targetUserId: String): PushRobotTurnOff? {
            val data = PushRobotTurnOffData.create(_contentData.toString())
            if (data != null){
                val result = PushRobotTurnOff()
                result.pushId = _pushId
                result.sender.copyData(_sender)
                result.dataElderUserId = _targetElderUserId
                result.dataUserId = _targetUserId
                result.dataRobotSerialNo = _targetRobotSerialNo
                result.data = data
                return result
            } else{
                return null
            }
        }
    }


    init {
        // Runs in every constructor call, so the instance from create already has this cmd before
        // process uses it as the notification type.
        this.cmd = PushCmds.ROBOT_TURN_OFF
    }

    override fun getDataObject(): IPushData
        {
            return this.data
        }

    override fun log(logKey: String) {
        super.log(logKey)
        this.data.log(logKey)
    }

    override fun getNotificationBodyText(_context: Context): String {
        val message = _context.getString(R.string.caption_notification_robot_turn_off)
        return message
    }

    override fun process(_context: Context) {
        val methodName = "process"
        val logKey = LogUtils.formatLogKey(CLASSNAME, methodName)
        // Launches on the IO dispatcher in GlobalScope and returns at once; the work is bound to
        // no lifecycle, and errors are logged rather than passed to the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try{
                this@PushRobotTurnOff.log(logKey)
                // Recorded before the notification is built, so an exception here skips the
                // notification insert and both broadcasts.
                DsmnDbDataAccess.processRemotePush(_context, this@PushRobotTurnOff.pushId, this@PushRobotTurnOff.cmd)

                // Without a target elder user nothing is stored or broadcast; the push is only
                // logged and recorded.
                if (this@PushRobotTurnOff.dataElderUserId.isNotEmpty()){
                    val notification = DsmnElderNotification()
                    notification.senderDeviceType = this@PushRobotTurnOff.sender.deviceType
                    notification.senderUserId = this@PushRobotTurnOff.sender.userId
                    notification.sendDt = this@PushRobotTurnOff.sender.sendDt
                    notification.notificationId = this@PushRobotTurnOff.pushId
                    notification.elderUserId = this@PushRobotTurnOff.dataElderUserId
                    notification.notificationType = this@PushRobotTurnOff.cmd
                    notification.notificationDetail = this@PushRobotTurnOff.data.toDataString()

                    val affectedRows = DsmnDbDataAccess.addElderNotification(_context, notification.elderUserId, this@PushRobotTurnOff.cmd, notification)
                    // The entity-changed event goes out only when the insert reported affected
                    // rows; the push object broadcast below is sent either way.
                    if (affectedRows != 0){
                        val eventData = DbEntityDsmnElderNotification.createEntityDataChanged(EntityChangedType.INSERT, notification.elderUserId)
                        LocalBroadcastUtils.broadcastEntityDataChanged(eventData)
                    }

                    LocalBroadcastUtils.broadcastPushObject(this@PushRobotTurnOff)
                }

            } catch(e: DsmnException){
                // DsmnException is matched before the general Exception handler, so database
                // failures get their own log message.
                Logger.e(CLASSNAME, methodName, "database error.", e)
            } catch(e: Exception){
                Logger.e(CLASSNAME, methodName, "error occurs.", e)
            }
        }
    }
}
