/*
 * Turns an abnormal blood pressure push into a command object and handles it on a background
 * thread. The companion create parses the JSON content and fills the base Push fields. process
 * then hands the push to the database layer, requires a stored user and looks up the elder named
 * in the payload. If that elder is found, it writes an elder notification record and broadcasts
 * both the record change and the push. The command value set at construction picks the
 * notification text and is stored as the notification type.
 */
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

class PushElderAbnormalBloodPressure(cmd: Int): Push(), IProcessablePush, IAlertablePush {
    companion object {
        const val CLASSNAME = "PushElderAbnormalBloodPressure"
        @JvmStatic
        fun create(cmd: Int, sender: PushSender, contentData: JSONObject,
                   pushId: String, targetRobotSerialNo: String, targetElderUserId: String, targetUserId: String): PushElderAbnormalBloodPressure? {
            // The JSON object is turned back into text so Gson can map it; if Gson returns null,
            // no push object is built.
            val dataJsonString = contentData.toString()
            val data = PushElderAbnormalBloodPressureData.create(dataJsonString)
            return if (data != null) {
                PushElderAbnormalBloodPressure(cmd).apply {
                    setPushId(pushId)
                    getSender().copyData(sender)
                    // These target ids go into base-class fields, but process looks the elder up
                    // by the payload's elder_user_id, so the two can differ.
                    setDataElderUserId(targetElderUserId)
                    setDataUserId(targetUserId)
                    setDataRobotSerialNo(targetRobotSerialNo)
                    this.data = data
                }
            } else null
        }
    }

    /**
     * The constructor parameter is not a property, so the command is kept only through the base
     * setter.
     */
    init {
        setCmd(cmd)
    }

    @SerializedName("data")
    @Expose
    var data: PushElderAbnormalBloodPressureData = PushElderAbnormalBloodPressureData()

    override fun log(logKey: String) {
        super.log(logKey)
        Logger.d("${logKey} cmd: ${getCmd()}")
        this.data.log(logKey)
    }

    override fun getDataObject(): IPushData
    { return this.data }

    override fun getNotificationBodyText(context: Context): String {
        // Only ELDER_HIGH_BLOOD_PRESSURE gives the high text; any other command value, not just a
        // low one, falls to the low text.
        return when (getCmd()) {
            PushCmds.ELDER_HIGH_BLOOD_PRESSURE -> context.getString(R.string.caption_notification_high_pressure_value)
            else -> context.getString(R.string.caption_notification_low_pressure_value)
        }
    }

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")
        // process returns at once and the work runs on an IO thread in GlobalScope; exceptions are
        // caught and logged inside, so the caller never sees them.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // This runs before the user and elder checks, so processRemotePush is called even
                // when a later step stops the run; a missing user makes the !! on the next call
                // throw before any record is written.
                DsmnDbDataAccess.processRemotePush(context, this@PushElderAbnormalBloodPressure.getPushId(), this@PushElderAbnormalBloodPressure.getCmd())
                /** 사용자 정보를 확인한다. */
                DsmnDbDataAccess.getUser(context)!!
                /** 어르신 정보를 확인한다. */
                val elderDetail: List<DsmnElder> = DsmnDbDataAccess.getElder(context, this@PushElderAbnormalBloodPressure.data.elderUserId)
                // An elder unknown to the local database means no record and no broadcast.
                if (elderDetail.isNotEmpty()) {
                    /** 어르신 알림 정보를 기록한다. */
                    val elderNotification = DsmnElderNotification().apply {
                        setSenderDeviceType(this@PushElderAbnormalBloodPressure.getSender().getDeviceType())
                        setSenderUserId(this@PushElderAbnormalBloodPressure.getSender().getUserId())
                        setSendDt(this@PushElderAbnormalBloodPressure.getSender().getSendDt())
                        setNotificationId(this@PushElderAbnormalBloodPressure.getPushId())
                        setElderUserId(this@PushElderAbnormalBloodPressure.data.elderUserId)
                        setNotificationType(this@PushElderAbnormalBloodPressure.getCmd())
                        // The detail stores the whole payload as Gson JSON, so temperature, pulse
                        // and oxygen are kept along with the pressure values.
                        setNotificationDetail(this@PushElderAbnormalBloodPressure.data.toDataString())
                    }
                    val insertCount = DsmnDbDataAccess.addElderNotification(context, elderNotification.getElderUserId()
                        , this@PushElderAbnormalBloodPressure.getCmd(), elderNotification)
                    // The entity change is broadcast only for a nonzero insert count, while the
                    // push object is broadcast afterwards whenever the elder exists.
                    if (insertCount != 0) {
                        val notificationDataChanged = DbEntityDsmnElderNotification.createEntityDataChanged(
                            EntityChangedType.INSERT, elderNotification.getElderUserId())
                        LocalBroadcastUtils.broadcastEntityDataChanged(notificationDataChanged)
                    }
                    /** 푸시 메시지 수신 정보를 Broadcast 방식으로 전달 처리한다. */
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderAbnormalBloodPressure)
                }
            }
            catch (ex: DsmnException) {
                Logger.e(CLASSNAME, "process", "database error.", ex)
            }
            catch(ex: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", ex)
            }
        }
    }
}
