package com.gartenex.dinsowmini.activity.videocall

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnVideoCallInfo
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.push.PushSender
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.payload.XmppPeerPayload
import com.google.gson.GsonBuilder
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoCallActivity : AppCompatActivity(),
    CoroutineScope,
    XmppFactory.XmppFactoryPayload, // implement XmppFactory callback methods.
    XmppConnector.XmppConnectionEvents, // implement XMPP connection events.
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents, // implement PeerConnection(WebRTC) events.
    SetupMonitorLineOptionListener {
    lateinit var viewModel: VideoCallViewModel

    private fun cancelAutoCloseJob() {
        if (viewModel.autoCloseJob != null && viewModel.autoCloseJob!!.isActive) {
            Logger.d("[VideoCallActivity::cancelAutoCloseJob] cancel auto close connection job.")
            viewModel.autoCloseJob!!.cancel()
            // Clearing the reference lets a later create call start a fresh job.
            viewModel.autoCloseJob = null
        }
    }

    private fun createCallConnectionTimeoutJob() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "createCallConnectionTimeoutJob")

        // Only one timeout job may run at a time.
        if (viewModel.callConnectionTimeoutJob != null && viewModel.callConnectionTimeoutJob!!.isActive) {
            return
        }

        Logger.d("$logKey create connection timeout job.")

        // The job is kept so cancelCallConnectionTimeoutJob can stop it once the call connects.
        viewModel.callConnectionTimeoutJob = launch(Dispatchers.Default) {
            runCallConnectionTimeout(logKey)
        }
    }

    private fun cancelCallConnectionTimeoutJob() {
        if (viewModel.callConnectionTimeoutJob != null && viewModel.callConnectionTimeoutJob!!.isActive) {
            Logger.d("[VideoCallActivity::cancelCallConnectionTimeoutJob] cancel connection timeout job.")
            viewModel.callConnectionTimeoutJob!!.cancel()
            viewModel.callConnectionTimeoutJob = null
        }
    }

    private fun createAutoHideControlsJob() {
        if (viewModel.autoHideControlsJob != null && viewModel.autoHideControlsJob!!.isActive) {
            return
        }

        // Hide the call controls after a short delay if they are still shown.
        viewModel.autoHideControlsJob = launch(Dispatchers.Default) {
            delay(3_500)

            // Controls the user already hid stay hidden, because toggling here would show them
            // again.
            if (viewModel.showCallControls) {
                toggleControls()
            }
        }
    }

    private fun cancelAutoHideControlsJob() {
        if (viewModel.autoHideControlsJob != null && viewModel.autoHideControlsJob!!.isActive) {
            viewModel.autoHideControlsJob!!.cancel()
            viewModel.autoHideControlsJob = null
        }
    }

    private fun displayReconnecting(show: Boolean) {
        // While the reconnect notice shows, the auto-close job runs. Hiding the notice cancels it.
        // View changes are posted to the main thread because callers may run elsewhere.
        if (show) {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.videocall_reconnect_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.videocall_reconnect_text).bringToFront()
            }

            createAutoCloseJob()
        } else {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.videocall_reconnect_text).visibility = View.GONE
            }

            cancelAutoCloseJob()
        }
    }

    private fun sendCancel() {
        // The message goes to the remote party: the callee when this side makes the call, the
        // caller when it answers. The same rule picks the recipient in every send method below.
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        // The first argument is always the remote party and the second is this side, so the pair
        // swaps with the call mode.
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            payload.setCancel(viewModel.callee, viewModel.caller, "")
        } else {
            payload.setCancel(viewModel.caller, viewModel.callee, "")
        }

        // If no connector instance exists, nothing is sent and no error is raised.
        XmppConnector.instance?.send(payload)
    }

    private fun sendSessionDescription(
        sdp: String,
        offer: Boolean
    ) {
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        // An offer carries this user's profile as JSON. Only fields marked with @Expose are
        // serialized. dbUser must be set by now, or the !! calls throw.
        if (offer) {
            val sender = PushSender()
            sender.deviceType = "android"
            sender.userId = viewModel.dbUser!!.userId
            sender.userType = viewModel.dbUser!!.userType
            sender.profileImageUrl = viewModel.dbUser!!.getCurrentProfileImageUrl()
            sender.userName = viewModel.dbUser!!.getUserDetail().getName()
            sender.sendDt = DsmnUtility.formatDateAsISO8601(Date())

            val info = DsmnVideoCallInfo()
            info.sender = sender

            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            payload.setInvite(
                viewModel.callee,
                viewModel.caller,
                sdp,
                gson.toJson(info),
                viewModel.videoCallMode
            )
        } else {
            // The answer keeps the caller-then-callee order whatever the call mode.
            payload.setOk(viewModel.caller, viewModel.callee, sdp, "")
        }

        XmppConnector.instance?.send(payload)
    }

    private fun sendIceCandidate(candidate: String) {
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        // Candidates always pass caller then callee, whatever the call mode.
        payload.setOptions(viewModel.caller, viewModel.callee, candidate, "")

        XmppConnector.instance?.send(payload)
    }
}
