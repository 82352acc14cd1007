/*
 * Represents an incoming elder movement status push and handles it off the calling thread. The
 * companion create parses the JSON content into a PushElderMovementStatusUpdatedData and fills the
 * push's routing fields, or returns null when parsing yields nothing. process records the push by
 * id and command, requires a stored user, looks up the elder named in the payload and, if found,
 * rebroadcasts this push locally.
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushElderMovementStatusUpdated : Push(), IProcessablePush {
    companion object {
        const val CLASSNAME = "PushElderMovementStatusUpdated"

        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushElderMovementStatusUpdated? {

            // The JSONObject is turned back into text so Gson can map its keys; absent keys keep
            // the data class defaults.
            val pushData = PushElderMovementStatusUpdatedData.create(contentData.toString())
            return if (pushData != null) {
                PushElderMovementStatusUpdated().apply {
                    this.pushId = pushId
                    // The given sender is passed to copyData on this push's own sender rather than
                    // replacing the reference.
                    this.sender.copyData(sender)
                    // process looks up the elder by data.elderUserId from the payload, not by this
                    // targetElderUserId.
                    this.dataElderUserId = targetElderUserId
                    this.dataUserId = targetUserId
                    this.dataRobotSerialNo = targetRobotSerialNo
                    this.data = pushData
                }
            } else {
                null
            }
        }
    }

    @Expose
    @SerializedName("data")
    var data: PushElderMovementStatusUpdatedData = PushElderMovementStatusUpdatedData()

    init {
        this.cmd = PushCmds.ELDER_MOVEMENT_STATUS_UPDATED
    }

    override fun getDataObject(): IPushData {
        return this.data
    }

    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    override fun process(context: Context) {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")
        // Work runs in a coroutine on the IO dispatcher, so process returns at once and failures
        // are only logged, never passed to the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                log(logKey)
                // processRemotePush runs before the user and elder checks, so it still happens
                // when those later steps abort.
                DsmnDbDataAccess.processRemotePush(context, this@PushElderMovementStatusUpdated.pushId, this@PushElderMovementStatusUpdated.cmd)

                // A missing user aborts processing through the error handler below
                DsmnDbDataAccess.getUser(context)!!
                val dsmnElder = DsmnDbDataAccess.getElder(context, this@PushElderMovementStatusUpdated.data.elderUserId)
                if (dsmnElder.isNotEmpty()) {
                    when (this@PushElderMovementStatusUpdated.data.movementStatus) {
                        PushElderMovementStatusUpdatedData.STATUS_NO_MOVEMENT -> {}
                        PushElderMovementStatusUpdatedData.STATUS_MOVEMENT_DETECTED -> {}
                    }

                    // Reached only for a non-empty elder lookup; an unknown elder ends processing
                    // without logging.
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderMovementStatusUpdated)
                }
            } catch (e: DsmnException) {
                Logger.e(CLASSNAME, "process", "database error.", e)
            } catch (e: Exception) {
                Logger.e(CLASSNAME, "process", "error occurs.", e)
            }
        }
    }
}
