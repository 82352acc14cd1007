/*
 * Represents the push announcing a finished AI nose screening and handles it on arrival. create
 * parses the content JSON into PushUserAiNosePredictionResultData and attaches sender, push id and
 * target ids, while the init block sets cmd to USER_AI_NOSE_PREDICTION_RESULT. process, on a
 * background coroutine, logs the push, records it through DsmnDbDataAccess, reads the stored user
 * and broadcasts the push object locally, with no elder-user condition. getNotificationBodyText
 * returns a fixed string resource as the alert text.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiRequestHeader
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushUserAiNosePredictionResult(): Push(), IProcessablePush, IAlertablePush {

    @SerializedName("data")
    @Expose
    var data: PushUserAiNosePredictionResultData = PushUserAiNosePredictionResultData()

    companion object {
        const val CLASSNAME = "PushUserAiNosePredictionResult"

        // Returns null when Gson yields no data object; malformed JSON throws instead of returning
        // null.
        @JvmStatic
        fun create(_sender: PushSender, _contentData: JSONObject, _pushId: String, _targetRobotSerialNo: String, _targetElderUserId: String, _targetUserId: String): PushUserAiNosePredictionResult? {
            val data = PushUserAiNosePredictionResultData.create(_contentData.toString())
            if (data != null){
                val result = PushUserAiNosePredictionResult()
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
        this.cmd = PushCmds.USER_AI_NOSE_PREDICTION_RESULT
    }

    override fun getDataObject(): IPushData {
        return this.data
    }

    override fun log(logKey: String) {
        super.log(logKey)
        this.data.log(logKey)
    }

    override fun getNotificationBodyText(_context: Context): String {
        val messageHead = _context.getString(R.string.caption_dinsow_ainose_screening_finished)
        return messageHead
    }

    override fun process(_context: Context) {
        val methodName = "process"
        val logKey = LogUtils.formatLogKey(CLASSNAME, methodName)
        // Fire-and-forget on the IO dispatcher: process returns before any of this runs, and
        // exceptions never reach the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try{
                this@PushUserAiNosePredictionResult.log(logKey)
                DsmnDbDataAccess.processRemotePush(_context, this@PushUserAiNosePredictionResult.pushId, this@PushUserAiNosePredictionResult.cmd)

                // A failing user lookup aborts the broadcast below, since both sit in the same try
                // block.
                val user = DsmnDbDataAccess.getUser(_context)

                val apiReqHeader = ApiRequestHeader()
                apiReqHeader.appVersion = "3.1.6"
                apiReqHeader.extUserId = user.currentExtUserId
                apiReqHeader.extUserType = user.userDetail.currentUserTokenType

                // Sent for every push of this kind, unlike PushRobotTurnOff, which broadcasts only
                // when an elder user id is set.
                LocalBroadcastUtils.broadcastPushObject(this@PushUserAiNosePredictionResult)

            } catch(e: DsmnException){
                Logger.e(CLASSNAME, methodName, "database error.", e)
            } catch(e: Exception){
                Logger.e(CLASSNAME, methodName, "error occurs.", e)
            }
        }
    }

}
