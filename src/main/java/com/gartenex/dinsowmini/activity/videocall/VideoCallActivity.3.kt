package com.gartenex.dinsowmini.activity.videocall

import android.content.pm.PackageManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel.VideoCallPermissionStatusType
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel.VideoCallStatusType
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoCallActivity :
    AppCompatActivity(),
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener,
    CoroutineScope {

    private var soundId = 0
    private lateinit var viewModel: VideoCallViewModel

    private fun observeViewModel() {
        viewModel.errorObj.observe(this) {
            // clearError makes the observer fire again with null, and the null check ignores that
            // call.
            if (it != null) {
                viewModel.clearError()
            }
        }
        viewModel.setupMonitorLineMode.observe(this) {
            if (it == 3) { // monitor line setup completed
                // launch on Dispatchers.Main queues the callback, so endSetupMonitorLine below
                // runs before onMonitorLineSetupCompleted.
                this.launch(Dispatchers.Main) { onMonitorLineSetupCompleted(this@VideoCallActivity) }
                this.endSetupMonitorLine()
            } else if (it == 4) {
                // Mode 4 only switches monitorLineMode to 1. Setup is not ended here.
                viewModel.monitorLineMode = 1 // switch mode value
            }
        }
        // db information of robot had loaded
        viewModel.dbReady.observe(this) { loadStatus ->
            val kLogActSignature = LogUtils.formatLogKey("VideoCallActivity", "observe_dbReady")
            if (loadStatus) {
                Logger.d(
                    "$kLogActSignature elder-user-id: ${viewModel.elderUserId}, " +
                            "name: ${viewModel.elderUserName}")
                // create some rtc components
                viewModel.peerConnection?.createPeerConnectionFactory(viewModel.iceServers)
                // The indicator is blue only when setupDt is non-empty and width, height,
                // panelWidth and panelHeight are all above 0. Any zero or negative value shows
                // light black.
                if (viewModel.lineObj.setupDt.isNotEmpty()) {
                    if (viewModel.lineObj.width > 0) {
                        if (viewModel.lineObj.height > 0) {
                            if (viewModel.lineObj.panelWidth > 0) {
                                if (viewModel.lineObj.panelHeight > 0) {
                                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                        .setBackgroundResource(R.drawable.bg_circle_blue_no_border)
                                } else {
                                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                        .setBackgroundResource(R.drawable.bg_circle_light_black)
                                }
                            } else {
                                findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                    .setBackgroundResource(R.drawable.bg_circle_light_black)
                            }
                        } else {
                            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                .setBackgroundResource(R.drawable.bg_circle_light_black)
                        }
                    } else {
                        findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                            .setBackgroundResource(R.drawable.bg_circle_light_black)
                    }
                } else {
                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                        .setBackgroundResource(R.drawable.bg_circle_light_black)
                }

                // display caller information
                displayCallerInfo()

                // check permission
                if (viewModel.permissionStatus.value == VideoCallPermissionStatusType.INITIALIZE) {
                    Logger.d("$kLogActSignature set permission status to: NOT_CHECKED")
                    viewModel.setPermissionStatus(VideoCallPermissionStatusType.NOT_CHECK)
                }
            }
        }
        viewModel.permissionStatus.observe(this) {
            val kLogActSignature = LogUtils.formatLogKey("VideoCallActivity", "observe_permissionStatus")
            when(it) {
                VideoCallPermissionStatusType.INITIALIZE -> {
                    Logger.d("$kLogActSignature permission status: INITIALIZE")
                }
                VideoCallPermissionStatusType.NOT_CHECK -> {
                    Logger.d("$kLogActSignature permission status: NOT_CHECKED")
                    // Entering NOT_CHECK is what starts the permission check. The other states
                    // only log.
                    checkRequiredPermissionsForVideoCall(checking = true)
                }
                VideoCallPermissionStatusType.CHECKING -> {
                    Logger.d("$kLogActSignature permission status: CHECKING")
                }
                VideoCallPermissionStatusType.REQUESTED -> {
                    Logger.d("$kLogActSignature permission status: REQUESTED")
                }
                VideoCallPermissionStatusType.CHECKED -> {
                    Logger.d("$kLogActSignature permission status: CHECKED")
                    Logger.d("$kLogActSignature " +
                            "permissions granted: ${viewModel.permissionsGranted}")
                    if(viewModel.permissionsGranted) {
                        // The `!!` throws if callStatus has no value yet. Only NOT_CONNECT moves
                        // on to the server step, so a repeated CHECKED during a call does not
                        // reconnect.
                        when(viewModel.callStatus.value!!) {
                            VideoCallStatusType.NOT_CONNECT -> {
                                viewModel.setCallStatus(VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER)
                            }
                            else -> {}
                        }
                    } else {
                        this.launch {
                            onPermissionsDenied(this@VideoCallActivity)
                        }
                    }
                }
            }
        }
        viewModel.callStatus.observe(this) {
            val kLogActSignature = LogUtils.formatLogKey("VideoCallActivity", "observe_callStatus")
            when (it) {
                VideoCallStatusType.NOT_CONNECT -> {
                    Logger.d("$kLogActSignature call status: NOT_CONNECT")
                    this.launch(Dispatchers.Main) { onCallNotConnected(this@VideoCallActivity) }
                }
                VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER -> {
                    Logger.d("$kLogActSignature call status: CONNECT_VIDEO_CALL_SERVER")
                    val caption = getString(R.string.message_connecting_to_server)
                    displayLoadingMessage(caption)
                    connectXmppServer()
                }
                VideoCallStatusType.WAIT_FOR_INCOMING_CALL -> {
                    Logger.d("$kLogActSignature call status: WAIT_FOR_INCOMING_CALL")
                    val caption = getString(R.string.message_wait_for_an_incoming_call)
                    displayLoadingMessage(caption)
                    waitForCall()
                }
                VideoCallStatusType.RINGING -> {
                    Logger.d("$kLogActSignature call status: RINGING")
                    // Only the caption depends on the call direction. The ringtone plays both when
                    // receiving and when calling.
                    if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
                        val caption = getString(R.string.message_ringing)
                        displayLoadingMessage(caption)
                    } else {
                        val caption = getString(R.string.message_calling)
                        displayLoadingMessage(caption)
                    }
                    playRingtone(soundId)
                    callRinging()
                }
                VideoCallStatusType.CONNECTED -> {
                    Logger.d("$kLogActSignature call status: CONNECTED")
                    // The ringtone is stopped here and on REJECTED. END only finishes the
                    // activity.
                    this.stopPlayRingtone()
                    this.hideCallInfoPanel()
                    if (viewModel.mustUpdateUnreadNotification) {
                        this.updateUnreadNotification()
                    }
                    // toggleMic flips the mic state, so each CONNECTED emission with videoCallMode
                    // 1 toggles it again.
                    if (viewModel.videoCallMode == 1) {
                        // Toggle the 'mute' button
                        this.toggleMic()
                    }
                }
                VideoCallStatusType.REJECTED -> {
                    Logger.d("$kLogActSignature call status: REJECTED")
                    this.stopPlayRingtone()
                    finish()
                }
                VideoCallStatusType.END -> {
                    Logger.d("$kLogActSignature call status: END")
                    finish()
                }
                else -> {
                    // do nothing
                }
            }
        }
        viewModel.robotOnlineStatus.observe(this) {
            // 0 means offline and 1 starts the call. Any other value is ignored.
            if (it == 0) {
                Logger.e("VideoCallActivity", "observe_robotOnlineStatus", "robot offline.")
                val caption = getString(R.string.caption_robot_offline)
                displayStatusErrorMessage(caption)
                this.launch(Dispatchers.Main) { onRobotOffline(this@VideoCallActivity) }
            } else if (it == 1) {
                Logger.d("VideoCallActivity", "observe_robotOnlineStatus",
                    "robot online and ejabberd connected.")
                this.startCall()
            }
        }
        // is accepting the call
        viewModel.callAccepting.observe(this) {
            // This stops the ringtone as soon as accepting begins, before CONNECTED arrives.
            if (it) {
                this.stopPlayRingtone()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only results for this request code change the permission state. Results for any other
        // code leave permissionsGranted and the status untouched.
        if (requestCode == 22001) {
            // Counts the granted entries. For example, with 3 permissions of which 2 are granted,
            // grantCount is 2, which does not equal 3, so the request counts as denied.
            val grantCount: Int = grantResults.sumOf {
                if (it == PackageManager.PERMISSION_GRANTED) {
                    1
                } else {
                    0
                }
            }

            // A cancelled request gives empty arrays, so both sides are 0 and this branch sets
            // granted to true.
            if (grantCount == permissions.size) {
                // permissionsGranted must be set before the status changes, because the CHECKED
                // observer reads it when the status is posted. Both branches post CHECKED, so the
                // observer always runs.
                viewModel.permissionsGranted = true
                viewModel.setPermissionStatus(VideoCallPermissionStatusType.CHECKED)
            } else {
                viewModel.permissionsGranted = false
                viewModel.setPermissionStatus(VideoCallPermissionStatusType.CHECKED)
            }
        }
    }

    companion object {

    }
}
