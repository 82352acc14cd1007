/*
 * Turns a robot's video-call invitation, received as a push message, into either an incoming-call
 * screen or a full-screen call notification. The companion create parses the push JSON into the
 * payload and fills the inherited push fields. Call process afterwards; it does all its work on a
 * background coroutine. There the payload decides whether the call is accepted, the stored user
 * must have an external id, and the API level plus the foreground state decide between starting
 * VideoCallActivity directly and posting a notification that opens it.
 */
package com.gartenex.dinsowmini.lib.push

import android.app.KeyguardManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.gartenex.dinsowmini.DsmnAppObject
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.videocall.VideoCallActivity
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.api.ApiError
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess
import com.gartenex.dinsowmini.lib.utils.ILoggable
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The target ids passed to create go into inherited fields, while process reads the ids carried
 * inside the payload.
 */
class PushRobotInvitesUserForVideoCall: Push(), ILoggable {
    companion object {
        const val CLASSNAME = "PushRobotInvitesUserForVideoCall"

        /**
         * Create pushed data: robot invites user for conversation with video (Firebase Cloud Messaging).
         */
        @JvmStatic
        fun create(
            sender: PushSender,
            contentData: JSONObject,
            pushId: String,
            targetRobotSerialNo: String,
            targetElderUserId: String,
            targetUserId: String): PushRobotInvitesUserForVideoCall? {
            // The JSONObject is turned back into text so Gson can map it; keys missing from the
            // payload keep the data class defaults, such as allowOtherRobotCall = false.
            val data       = PushRobotInvitesUserForVideoCallData.create(contentData.toString())

            // Gson returns null for a null or empty JSON document, and then the caller gets null
            // rather than a push without a payload.
            if (data == null) {
                return null
            }

            val pushObject           = PushRobotInvitesUserForVideoCall()
            pushObject.pushId        = pushId
            pushObject.sender.copyData(sender)
            pushObject.dataElderUserId   = targetElderUserId
            pushObject.dataUserId        = targetUserId
            pushObject.dataRobotSerialNo = targetRobotSerialNo
            pushObject.data              = data

            return pushObject
        }
    }

    @Expose
    @SerializedName("data")
    var data: PushRobotInvitesUserForVideoCallData = PushRobotInvitesUserForVideoCallData()

    init {
        // Runs for every instance, including those built by create, so callers never set the
        // command code themselves.
        cmd = PushCmds.ROBOT_INVITE_USER_FOR_VIDEO_CALL
    }

    override fun getDataObject(): IPushData {
        return data
    }

    /**
     * Logs the inherited push fields first, then every payload field, under the same key.
     */
    override fun log(logKey: String) {
        super.log(logKey)
        data.log(logKey)
    }

    /**
     * Process pushed data.
     */
    fun process(context: Context): Job {
        // Uses the IO dispatcher because of the database reads. The Job is not bound to any
        // lifecycle, so the caller may join or cancel it, but nothing else does.
        return GlobalScope.launch(Dispatchers.IO) {
            val logKey = LogUtils.formatLogKey(CLASSNAME, "process")

            this@PushRobotInvitesUserForVideoCall.log(logKey)
            Logger.d("$logKey app-foreground: ${DsmnAppObject.getInstance().isAppForegrounded()}")

            try {
                var show       = false
                var elderName  = ""
                val user = DsmnDbDataAccess.getUser(context)

                // An explicit true accepts the call from any robot and skips the elder lookup, so
                // elderName stays empty and any notification posted later has an empty title.
                if (this@PushRobotInvitesUserForVideoCall.data.allowOtherRobotCall == true) {
                    show = true
                }
                else {
                    // Otherwise the robot must be linked to the payload's elder, and only the
                    // first row is compared: if the serial number maps to elders A and B and the
                    // payload names B, the call is rejected.
                    val list = DsmnDbDataAccess.getElderFromRobotSerialNo(context, this@PushRobotInvitesUserForVideoCall.data.robotSerialNo)
                    if (list.isEmpty()) {
                        Logger.e("$logKey not found elder that related with specific robot serial no. in database.")
                    }
                    else if (this@PushRobotInvitesUserForVideoCall.data.elderUserId == list[0].elderUserId) {
                        show = true
                        elderName = list[0].userDetail.name
                    }
                    else {
                        Logger.e("$logKey invalid elder user id.")
                    }
                }

                if (show) {
                    // An accepted call is still dropped, with only a log entry, when the stored
                    // user has no external user id.
                    if (user.currentExtUserId.isNotEmpty()) {
                        // From Android 10 (API 29) the platform restricts activity starts from the
                        // background, so the screen is opened directly only in the foreground and
                        // through a notification otherwise.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (DsmnAppObject.getInstance().isAppForegrounded() == true) {
                                Logger.d("$logKey start videocall activity.")
                                // NEW_TASK is needed because the context need not be an activity;
                                // together with MULTIPLE_TASK, each start opens a separate task
                                // even if a call screen already exists.
                                val extraFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                val intent = Intent(context, VideoCallActivity::class.java)
                                intent.addFlags(extraFlags)
                                intent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
                                intent.putExtra("videocall_mode", 0)
                                intent.putExtra("elder_user_id", this@PushRobotInvitesUserForVideoCall.data.elderUserId)
                                intent.putExtra("notification_id", "")
                                // startActivity runs on the main thread in a child coroutine, so
                                // the returned Job completes only after it has run.
                                launch(Dispatchers.Main) {
                                    context.startActivity(intent)
                                }
                            }
                            else {
                                Logger.d("$logKey start videocall notification.")
                                val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                                // The lock state is only logged and does not change the path
                                // taken.
                                val isLocked = keyguardManager.isKeyguardLocked
                                Logger.d("$logKey phone locked: $isLocked")

                                val extraFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                val intent = Intent(context, VideoCallActivity::class.java)
                                intent.addFlags(extraFlags)
                                intent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
                                intent.putExtra("videocall_mode", 0)
                                intent.putExtra("elder_user_id", this@PushRobotInvitesUserForVideoCall.data.elderUserId)
                                intent.putExtra("notification_id", "")

                                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching
                                // PendingIntent and replaces its extras with this call's values.
                                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                                // The full-screen intent launches the call screen for this high-priority alert.
                                val notificationBuilder = NotificationCompat.Builder(context, context.getString(R.string.fcm_notification_channel_id_videocall))
                                    .setSmallIcon(R.drawable.ic_small_notification_white)
                                    .setContentTitle(elderName)
                                    .setContentText(context.getString(R.string.caption_incoming_video_call))
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setCategory(NotificationCompat.CATEGORY_CALL)
                                    .setFullScreenIntent(pendingIntent, true)
                                val notification = notificationBuilder.build()
                                val notificationManager = NotificationManagerCompat.from(context)
                                // The fixed id 101 makes a newer invitation replace one that is
                                // still shown, instead of adding a second notification.
                                notificationManager.notify(101, notification)
                            }
                        }
                        else {
                            Logger.d("$logKey start videocall activity.")
                            val extraFlags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            val intent = Intent(context, VideoCallActivity::class.java)
                            intent.addFlags(extraFlags)
                            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                            val isLocked = keyguardManager.isKeyguardLocked
                            Logger.d("$logKey phone locked: $isLocked")
                            intent.putExtra("call_mode", VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
                            intent.putExtra("videocall_mode", 0)
                            intent.putExtra("elder_user_id", this@PushRobotInvitesUserForVideoCall.data.elderUserId)
                            intent.putExtra("notification_id", "")
                            launch(Dispatchers.Main) {
                                context.startActivity(intent)
                            }
                        }
                    }
                    else {
                        Logger.e("$logKey not authorize user.")
                    }
                }
                else {
                    Logger.e("$logKey cannot accept incoming call.")
                }
            }
            catch (e: DsmnException) {
                Logger.e("$logKey err: ${e.message}")
            }
            catch (e: ApiError) {
                Logger.e("$logKey http status: ${e.httpStatus}, code: ${e.code}, err: ${e.message}")
            }
            catch (e: Throwable) {
                Logger.e("$logKey err: ${e.message}")
            }
        }
    }
}
