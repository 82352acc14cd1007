package com.gartenex.dinsowmini.activity.videocall

import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCException
import com.gartenex.webrtc.RTCParameters
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoCallActivity : AppCompatActivity(), CoroutineScope,
    XmppFactory.XmppFactoryPayload, XmppConnector.XmppConnectionEvents, RTCClient, RTCClient.RTCClientEvents, RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener {

    private val rtcParameters = RTCParameters()

    lateinit var viewModel: VideoCallViewModel
        private set

    /**
     * RTCPeerConnection events
     */

    override fun onPeerConnectionCreated() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionCreated")
        Logger.d("$logKey peer connection created.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED

        // Signaling starts only when caller, callee and call id are all non-blank. Otherwise the
        // connection stays in CONNECTION_CREATED with no offer, answer or ringing.
        if (
            viewModel.caller.isNotBlank()
            && viewModel.callee.isNotBlank()
            && viewModel.callId.isNotBlank()
        ) {
            // call
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                // The caller sends an offer only while isCalling is set. Without that flag the
                // connection is created but stays idle.
                if (viewModel.isCalling) {
                    Logger.d("$logKey create OFFER sdp.")
                    viewModel.peerConnection?.call()
                }
            }

            // answer
            else {
                // A callee that has already accepted answers straight away. Otherwise the call
                // just rings until the user accepts.
                if (viewModel.isAnswering) {
                    Logger.d("$logKey create ANSWER sdp.")
                    viewModel.peerConnection?.answer()
                } else {
                    Logger.d("$logKey incoming call.")
                    viewModel.callStatus = VideoCallViewModel.VideoCallStatusType.RINGING
                }
            }
        }
    }

    override fun onPeerConnectionLocalDescription(sdpStr: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLocalDescription")
        Logger.d("$logKey local SDP is set.")
        viewModel.localSdpStr = sdpStr

        // send local sdp offer to remote callee
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            sendOfferSdp(sdpStr)
        }
        // send local sdp answer to caller
        else {
            sendAnswerSdp(sdpStr)
        }

        // set maximum bitrate if needed
        if (rtcParameters.videoMaxBitrate > 0) {
            Logger.d(
                "$logKey Set video maximum bitrate: ${rtcParameters.videoMaxBitrate}"
            )
            viewModel.peerConnection?.setVideoMaxBitrate(rtcParameters.videoMaxBitrate)
        }
    }

    override fun onPeerConnectionRemoteDescription(sdpStr: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionRemoteDescription")
        Logger.d("$logKey remote SDP is set.")
        viewModel.remoteSdpStr = sdpStr

        // send answer sdp as callee
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            Logger.d("$logKey create ANSWER sdp.")
            viewModel.peerConnection?.answer()
        }
    }

    override fun onPeerConnectionIceCandidate(candidateStr: String) {
        // The candidate is sent to the remote side first, then kept in the view model.
        sendLocalIceCandidate(candidateStr)
        viewModel.localIceCandidateStrs.add(candidateStr)
    }

    override fun onPeerConnectionIceCandidatesRemoved(candidateStrs: Array<String>) {
        sendLocalIceCandidateRemovals(candidateStrs)
    }

    override fun onPeerConnectionIceConnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionIceConnected")
        Logger.d("$logKey ICE connected.")
    }

    override fun onPeerConnectionIceDisconnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionIceDisconnected")
        Logger.d("$logKey ICE disconnected.")
    }

    override fun onPeerConnectionConnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionConnected")
        Logger.d("$logKey DTLS connected.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CONNECTED

        // Once connected, both accept and answer flags are cleared so later callbacks do not send
        // another answer.
        viewModel.callAccepting = false
        viewModel.isAnswering = false

        // Ringing and the connection timeout end here. Without this the timeout could still end a
        // call that has connected.
        stopPlayRingtone()
        cancelCallConnectionTimeoutJob()
        viewModel.callStatus = VideoCallViewModel.VideoCallStatusType.CONNECTED

        // This hides the reconnecting indicator that onPeerConnectionDisconnected shows.
        displayReconnecting(false)

        // swap local and remote video feeds here
        if (viewModel.mustSetSwappedFeeds) {
            Logger.d("$logKey swap surfaces.")
            // The feeds are swapped only once media is flowing, and only when mustSetSwappedFeeds
            // requests it.
            setSwappedFeeds(false)
        }
    }

    override fun onPeerConnectionDisconnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionDisconnected")
        Logger.d("$logKey DTLS disconnected.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.DISCONNECTED

        displayReconnecting(true)
    }

    override fun onPeerConnectionClosed() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionClosed")
        Logger.d("$logKey peer connection closed.")
        // The reference is cleared first so that later callbacks through peerConnection?. do
        // nothing.
        viewModel.peerConnection = null
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CLOSED

        // XMPP is closed only while it is connected or authenticated. In any other state the close
        // callback is called directly, so teardown still finishes when no close event will arrive.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.CONNECTED
            || viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED
        ) {
            Logger.d("$logKey close xmpp connection.")
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTING
            XmppConnector.getInstance()?.close()
        } else {
            onXmppConnectionClosed()
        }
    }

    override fun onPeerConnectionError(ex: RTCException) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionError")
        Logger.e("$logKey peer connection error with code: ${ex.code}, message: ${ex.message}")

        // On error the state moves back one step, so the failed stage can be tried again. CREATING
        // becomes NOT_CREATE, CONNECTION_CREATING becomes CREATED, and CONNECTING becomes
        // CONNECTION_CREATED. All other states are left unchanged.
        if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CREATING) {
            viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.NOT_CREATE
        } else if (
            viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTION_CREATING
        ) {
            viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CREATED
        } else if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTING) {
            viewModel.peerConnectionState =
                VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED
        }
    }

    override fun onPeerConnectionLogDebug(fileName: String, funcName: String, message: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLogDebug")
        Logger.d("$logKey [$fileName::$funcName] $message")
    }

    override fun onPeerConnectionLogError(fileName: String, funcName: String, message: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLogError")
        Logger.e("$logKey [$fileName::$funcName] $message")
    }

    override fun onPeerConnectionCameraSwitched(isFrontFacing: Boolean) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionCameraSwitched")
        Logger.d(
            "$logKey peer connection camera switched. front camera: $isFrontFacing"
        )
    }

    override fun onPeerConnectionLocalAudioToggled(enabled: Boolean) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLocalAudioToggled")
        Logger.d("$logKey peer connection local audio toggled, enabled: $enabled")

        // The UI update is posted to the main dispatcher, whatever thread the callback arrives on.
        launch(Dispatchers.Main, block = LocalAudioToggledBlock(enabled, activity = this@VideoCallActivity))
    }

    /**
     * RTCClient events
     */

    override fun onRemoteDescription(sdpStr: String) {
        viewModel.peerConnection?.setRemoteDescription(sdpStr)
    }

    override fun onRemoteIceCandidate(candidateStr: String) {
        viewModel.peerConnection?.addRemoteIceCandidate(candidateStr)
        viewModel.localIceCandidateStrs.add(candidateStr)
    }

    override fun onRemoteIceCandidatesRemoved(candidateStrs: Array<String>) {
        viewModel.peerConnection?.removeRemoteIceCandidates(candidateStrs)
    }

    /**
     * Companion objects
     */
    companion object {
        const val CLASS_NAME = "VideoCallActivity"
    }

}
