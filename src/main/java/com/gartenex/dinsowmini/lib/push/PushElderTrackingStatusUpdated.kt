/*
 * Builds and handles the push that reports an elder's tracking status. The companion create parses
 * the JSON payload into PushElderTrackingStatusUpdatedData and fills in the sender and target
 * fields inherited from Push. Process then runs on a background coroutine. It first records the
 * push through processRemotePush, then requires a stored user, looks up the elder named in the
 * payload, and broadcasts the push locally only if that elder exists. No notification row is
 * written here, which differs from the robot-disconnected push.
 */
package com.gartenex.dinsowmini.lib.push

import android.content.Context

import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnElder
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.LocalBroadcastUtils
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PushElderTrackingStatusUpdated : Push(), IProcessablePush
{
    companion object
    {
        const val CLASSNAME = "PushElderMovementStatusUpdated"

        @JvmStatic
        fun create(sender : PushSender, contentData : JSONObject, pushId: String, targetRobotSerialNo : String, targetElderUserId : String, targetUserId : String): PushElderTrackingStatusUpdated?
        {
            var ret : PushElderTrackingStatusUpdated? = null
            val jsonString = contentData.toString()
            val data = PushElderTrackingStatusUpdatedData.create(jsonString)
            if (data != null)
            {
                val newPush = PushElderTrackingStatusUpdated()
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

    // Holds the parsed payload and is serialized under the key "data". Create replaces the empty
    // default.
    @Expose
    @SerializedName("data")
    var data = PushElderTrackingStatusUpdatedData()

    init
    {
        // Setting cmd here means every instance, including those built by create, already carries
        // its command when processRemotePush and log read it.
        cmd = PushCmds.ELDER_TRACKING_STATUS_UPDATED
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

    override fun process(context: Context)
    {
        val logKey = LogUtils.formatLogKey(CLASSNAME, "process")

        // Process returns at once and the work runs on the IO dispatcher. Exceptions are logged
        // inside the coroutine and never reach the caller.
        GlobalScope.launch(Dispatchers.IO) {
            try
            {
                log(logKey)

                // Runs before the user check, so the push is recorded even when the later steps
                // fail.
                DsmnDbDataAccess.processRemotePush(context, pushId, cmd)

                // a missing user ends up in the error log below.
                DsmnDbDataAccess.getUser(context)!!

                // Looks up the elder by the payload's elder id, not by dataElderUserId. An empty
                // result skips the broadcast entirely.
                val elders: List<DsmnElder> = DsmnDbDataAccess.getElder(context, data.elderUserId)
                if (elders.isNotEmpty())
                {
                    if (data.trackStatus == PushElderTrackingStatusUpdatedData.STATUS_HUMAN_DETECTED || data.trackStatus == PushElderTrackingStatusUpdatedData.STATUS_HUMAN_IS_TRACKING)
                    {
                    }

                    // raise new notification.
                    LocalBroadcastUtils.broadcastPushObject(this@PushElderTrackingStatusUpdated)
                }
            }
            catch(ex: DsmnException)
            {
                // Listed before the general Exception handler so database failures are matched
                // first and get their own message.
                Logger.e(CLASSNAME, "process", "database error.", ex)
            }
            catch(ex: Exception)
            {
                Logger.e(CLASSNAME, "process", "error occurs.", ex)
            }
        }
    }
}
