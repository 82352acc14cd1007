package com.gartenex.dinsowmini.activity.videocall

import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.payload.XmppCommandPayload
import com.gartenex.xmpp.payload.XmppMoveHeadPayload
import com.gartenex.xmpp.payload.XmppPeerPayload
import kotlinx.coroutines.CoroutineScope

class VideoCallActivity : AppCompatActivity(), CoroutineScope,
    XmppFactory.XmppFactoryPayload, XmppConnector.XmppConnectionEvents, RTCClient, RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents, SetupMonitorLineOptionListener {

    private lateinit var viewModel: VideoCallViewModel

    /**
     * The payload goes to the remote side: the callee when this device placed the call, otherwise
     * the caller.
     */
    private fun sendIceCandidateRemoved(candidateStrs: String) {
        val xmppPeerPayload: XmppPeerPayload
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload = XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            xmppPeerPayload = XmppPeerPayload(viewModel.caller, viewModel.callId)
        }
        // The caller and callee are passed in this same order whatever the call mode, unlike in
        // sendBye.
        xmppPeerPayload.setOptionsRemoved(viewModel.caller, viewModel.callee, candidateStrs, "")
        XmppConnector.getInstance()?.send(xmppPeerPayload)
    }

    private fun sendBye() {
        val xmppPeerPayload: XmppPeerPayload
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload = XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            xmppPeerPayload = XmppPeerPayload(viewModel.caller, viewModel.callId)
        }
        // The first argument is always the remote party and the second the local one, so the order
        // flips with the call mode.
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload.setBye(viewModel.callee, viewModel.caller, "")
        } else {
            xmppPeerPayload.setBye(viewModel.caller, viewModel.callee, "")
        }
        XmppConnector.getInstance()?.send(xmppPeerPayload)
    }


    private fun moveVerticalMotorDown() {
        // The auto-hide timer is stopped here and restarted at the end, so the controls stay
        // visible while the user keeps pressing.
        cancelAutoHideControlsJob()

        // Commands are sent only while authenticated; otherwise the press is dropped, but the
        // timer is still restarted.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                // Command code 2 moves down; up, left and right send 1, 3 and 4.
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 2)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 2)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    private fun moveVerticalMotorUp() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 1)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 1)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    private fun moveHorizontalMotorLeft() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 3)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 3)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    private fun moveHorizontalMotorRight() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 4)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 4)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    private fun moveHeadToPosition(moveType: Int) {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppMoveHeadPayload: XmppMoveHeadPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppMoveHeadPayload = XmppMoveHeadPayload(viewModel.callee, moveType)
            } else {
                xmppMoveHeadPayload = XmppMoveHeadPayload(viewModel.caller, moveType)
            }
            XmppConnector.getInstance()?.send(xmppMoveHeadPayload)
        }

        createAutoHideControlsJob()
    }

    override fun onXmppConnectionConnected(reconnected: Boolean) {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onXmppConnectionConnected")
        Logger.d(logKey + " re-connect: $reconnected")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.CONNECTED

        // A fresh connection still needs a login; a reconnect is treated as already authenticated
        // without logging in again.
        if (!reconnected) {
            Logger.d(logKey + " try login to xmpp.")
            XmppConnector.getInstance()?.login(viewModel.userEjbUserId, viewModel.userEjbUserPwd)
        } else {
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.AUTHENTICATED
            // The reconnecting banner is hidden only when the peer connection is also up.
            if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTED) {
                displayReconnecting(false)
            }
        }
    }

    /**
     * Three outcomes: a local or remote hangup tears down the whole session, a system hangup only
     * releases resources, and any other close is treated as a dropped link.
     */
    override fun onXmppConnectionClosed() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onXmppConnectionClosed")
        Logger.d(logKey + " xmpp connection closed.")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTED

        // Factories and the observer are detached only here, so after a system hangup or a dropped
        // link they stay registered.
        if (viewModel.isLocalHangup || viewModel.isRemoteHangup) {
            if (viewModel.xmppPeerFactory != null) {
                Logger.d(logKey + " remove xmpp peer factory.")
                XmppConnector.getInstance()?.removeFactory(viewModel.xmppPeerFactory!!)
                // Cleared after removal so a later close does not try to remove the same factory
                // again.
                viewModel.xmppPeerFactory = null
            }
            if (viewModel.xmppCommandFactory != null) {
                Logger.d(logKey + " remove xmpp command factory.")
                XmppConnector.getInstance()?.removeFactory(viewModel.xmppCommandFactory!!)
                viewModel.xmppCommandFactory = null
            }

            // Stops further connection events from reaching this activity once the call is over.
            XmppConnector.getInstance()?.removeEventObserver(this@VideoCallActivity)

            viewModel.localSdpStr = ""
            viewModel.remoteSdpStr = ""
            viewModel.remoteCallInfo = ""
            viewModel.calling = false
            viewModel.answering = false

            // Session strings and flags are reset before this, so nothing from the ended call is
            // left in the view model.
            releaseResources()
        } else if (viewModel.isSystemHangup) {
            releaseResources()
        } else {
            // Connection lost during an active call: wait for the reconnect
            displayReconnecting(true)
        }
    }
}
