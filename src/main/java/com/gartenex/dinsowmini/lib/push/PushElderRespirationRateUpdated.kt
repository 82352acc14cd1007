/*
 * Handles a push that carries updated respiration values. The companion create parses the JSON
 * content into PushElderRespirationRateUpdatedData and fills the sender, target ids and data on a
 * new push. process runs on an IO coroutine: it records the push as processed, looks up the elder
 * from the payload and, when found, rebroadcasts the push object locally. Unlike the cannot-detect
 * push, it neither writes a notification row nor implements IAlertablePush, so the broadcast
 * receivers are the only consumers of the values.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushElderRespirationRateUpdated : Push(), IProcessablePush {
    init {
        cmd = 12051
    }

    companion object {
        const val CLASSNAME = "PushElderAbnormalSpO2"

        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushElderRespirationRateUpdated? {
            val jsonString = contentData.toString()
            // A null result from Gson makes create return null, so no push object is built.
            val d = PushElderRespirationRateUpdatedData.create(jsonString)
            return if (d != null) {
                PushElderRespirationRateUpdated().also {
                    it.pushId = pushId
                    it.sender.copyData(sender)
                    it.setDataElderUserId(targetElderUserId)
                    it.setDataUserId(targetUserId)
                    it.setDataRobotSerialNo(targetRobotSerialNo)
                    it.data = d
                }
            } else null
        }
    }
    
    @Expose
    @SerializedName("data")
    var data: PushElderRespirationRateUpdatedData = PushElderRespirationRateUpdatedData()

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun getDataObject(): IPushData? = data

    /**
     * Returns at once. All database work and the broadcast happen on GlobalScope with
     * Dispatchers.IO, and failures are only logged.
     */
    override fun process(context: Context) {
        val funcName = "process"
        val logKey = LogUtils.formatLogKey(CLASSNAME, funcName)

        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // A missing user makes the !! throw, and the generic catch below logs it, so
                // nothing is broadcast.
                DsmnDbDataAccess.getUser(context)!!.let {
                    val ls = DsmnDbDataAccess.getElder(context, data.elderUserId)
                    // The push is broadcast only when the elder in the payload exists locally.
                    // Otherwise it is recorded as processed and then dropped.
                    if (ls.isNotEmpty()) { //Only process push if it is for the elder!
                        //Broadcast the push object.
                        LocalBroadcastUtils.broadcastPushObject(this@PushElderRespirationRateUpdated)
                    }
                }
            } catch (ex: DsmnException) {
                Logger.e(CLASSNAME, funcName, "database error.", ex)
            } catch (ex: Exception) {
                Logger.e(CLASSNAME, funcName, "error occurs.", ex)
            }
        }
    }
}
