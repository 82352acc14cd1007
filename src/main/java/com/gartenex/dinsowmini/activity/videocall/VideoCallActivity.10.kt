package com.gartenex.dinsowmini.activity.videocall

import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.payload.XmppCommandPayload
import com.gartenex.xmpp.payload.XmppPayload
import com.gartenex.xmpp.payload.XmppPeerPayload
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException

class VideoCallActivity : AppCompatActivity(), CoroutineScope,
    XmppFactory.XmppFactoryPayload, XmppConnector.XmppConnectionEvents, RTCClient,
    RTCClient.RTCClientEvents, RTCPeerConnection.RTCPeerConnectionEvents, SetupMonitorLineOptionListener {

    companion object {
        private const val TAG = "VideoCallActivity"
    }

    private lateinit var viewModel: VideoCallViewModel

    override fun onXmppConnectionAuthenticated() {
        Logger.d(LogUtils.formatLogKey(TAG, "onXmppConnectionAuthenticated") +
                " xmpp connection authenticated.")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.AUTHENTICATED

        // Only the initial server-connect status advances. Re-authenticating later leaves the
        // current call status alone.
        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER) {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL)
        }
    }

    override fun onXmppConnectionReconnectFailed(e: Exception?) {
        Logger.e("${LogUtils.formatLogKey(TAG, "onXmppConnectionReconnectFailed")} xmpp re-connect fail, error: ${e?.message ?: ""}")
        // The flag is set before close() so it is already in place while close runs.
        viewModel.systemHangup = true
        close()
    }

    override fun onXmppPayloadEvent(payload: XmppPayload) {
        val logKey = LogUtils.formatLogKey(TAG, "onXmppPayloadEvent")
        // Payload kinds and types not listed below are ignored.
        when (payload) {
            is XmppPeerPayload -> {
                when (payload.peerType) {
                    0 -> {
                        Logger.d("$logKey peer type: kXmppPeerInit")
                    }
                    1 -> {
                        Logger.d("$logKey peer type: kXmppPeerInvite, sdp: ${payload.sdp}, info: ${payload.info}")
                        // If either id part is blank, the whole invite is ignored and no call id,
                        // roles or SDP are stored.
                        if (viewModel.userEjbUserId.isNotBlank() && viewModel.ejbVirtualHost.isNotBlank()) {
                            val xmppPayloadCaller = payload.caller
                            val xmppPayloadCallee = payload.callee
                            viewModel.callId = payload.callId
                            // The full id is user@host, e.g. "u1" and "host" give "u1@host", which
                            // is compared with the payload's caller.
                            val userEjbUserId = "${viewModel.userEjbUserId}@${viewModel.ejbVirtualHost}"
                            Logger.d("$logKey payload caller: $xmppPayloadCaller, payload callee: $xmppPayloadCallee, user ejb user id: $userEjbUserId")
                            // When the invite names this user as caller, the roles are swapped so
                            // viewModel.caller holds the other party and viewModel.callee holds
                            // this user; otherwise the payload roles are kept as sent.
                            if (xmppPayloadCaller == userEjbUserId) {
                                viewModel.caller = xmppPayloadCallee
                                viewModel.callee = xmppPayloadCaller
                            } else {
                                viewModel.caller = xmppPayloadCaller
                                viewModel.callee = xmppPayloadCallee
                            }
                            viewModel.remoteSdpStr = payload.sdp
                            viewModel.remoteCallInfo = payload.info
                            Logger.d("$logKey call id: ${viewModel.callId}, caller: ${viewModel.caller}, callee: ${viewModel.callee}")

                            // Invite data is already stored above, so it is kept even when the
                            // connection is not ready. RINGING is set here only in
                            // CONNECTION_CREATED; CREATED alone is not enough.
                            if (viewModel.peerConnection != null && viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED) {
                                Logger.d("$logKey incoming call.")
                                viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.RINGING)
                            } else {
                                Logger.d("$logKey wait for peer connection created.")
                            }
                        }
                    }
                    32 -> {
                        Logger.d("$logKey peer type: kXmppPeerTrying")
                    }
                    64 -> {
                        Logger.d("$logKey peer type: kXmppPeerRinging")
                    }
                    4 -> {
                        Logger.d("$logKey peer type: kXmppPeerBye.")
                        // Bye is ignored after a local hangup, so the local side's own hangup is
                        // never flagged as remote.
                        if (!viewModel.isLocalHangup) {
                            viewModel.remoteHangup = true
                            Logger.d("$logKey remote hangup.")
                            close()
                        }
                    }
                    128 -> {
                        Logger.d("$logKey peer type: kXmppPeerOk, sdp: ${payload.sdp}, info: ${payload.info}")
                        // The OK comes from the other side, so the roles are read reversed. They
                        // are only logged here.
                        val caller = payload.callee
                        val callee = payload.caller
                        Logger.d("$logKey call id: ${payload.callId}, caller: $caller, callee: $callee")
                        // When there is no peer connection, the remote answer is dropped.
                        viewModel.peerConnection?.setRemoteDescription(payload.sdp)
                    }
                    16 -> {
                        Logger.d("$logKey peer type: kXmppPeerOptions")
                        Logger.d("$logKey candidate: ${payload.candidate}")
                        viewModel.peerConnection?.addRemoteIceCandidate(payload.candidate)
                    }
                    129 -> {
                        Logger.d("$logKey peer type: kXmppPeerOptionsRemoved")
                        Logger.d("$logKey candidates: ${payload.candidate}")
                        // The candidates arrive as a JSON array string. Malformed JSON is silently
                        // dropped, and an empty array makes no removal call.
                        try {
                            val candidateStrs = JSONArray(payload.candidate)
                            if (candidateStrs.length() > 0) {
                                val candidates = mutableListOf<String>()
                                for (i in 0 until candidateStrs.length()) {
                                    val candidateStr = candidateStrs.getString(i)
                                    candidates.add(candidateStr)
                                }
                                viewModel.peerConnection?.removeRemoteIceCandidates(candidates.toTypedArray())
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    8 -> {
                        Logger.d("$logKey peer type: kXmppPeerCancel")
                        // Cancel shows a message only while ringing. The wording depends on the
                        // side: on a received call it is the caller who cancelled.
                        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING) {
                            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
                                val message = getString(R.string.message_call_is_rejected_by_caller)
                                displayStatusErrorMessage(message)
                            } else {
                                val message = getString(R.string.message_call_is_rejected_by_callee)
                                displayStatusErrorMessage(message)
                            }
                        }
                    }
                    2 -> {
                        Logger.d("$logKey peer type: kXmppPeerAck")
                    }
                    else -> {}
                }
            }
            is XmppCommandPayload -> {
                when (payload.type) {
                    3 -> {
                        Logger.d("$logKey pad type: left.")
                    }
                    1 -> {
                        Logger.d("$logKey pad type: up.")
                    }
                    4 -> {
                        Logger.d("$logKey pad type: right.")
                    }
                    2 -> {
                        Logger.d("$logKey pad type: down.")
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    override fun sendOfferSdp(sdpStr: String) {
        // true marks an offer and false marks an answer; both go through the same send path.
        sendSessionDescription(sdpStr, true)
    }

    override fun sendAnswerSdp(sdpStr: String) {
        sendSessionDescription(sdpStr, false)
    }

    override fun sendLocalIceCandidate(candidateStr: String) {
        sendIceCandidate(candidateStr)
    }

    override fun sendLocalIceCandidateRemovals(candidateStrs: Array<out String>) {
        val logKey = LogUtils.formatLogKey(TAG, "sendLocalIceCandidateRemovals")
        // This builds the same JSON array string format that case 129 parses, e.g. ["c1","c2"].
        val candidates = JSONArray()
        for (candidateStr in candidateStrs) {
            candidates.put(candidateStr)
        }
        // Removals made while not authenticated are only logged and are not queued or resent.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            sendIceCandidateRemoved(candidates.toString())
        } else {
            Logger.e("$logKey xmpp not connected.")
        }
    }

    override fun onPeerConnectionInitialized() {
        Logger.d("${LogUtils.formatLogKey(TAG, "onPeerConnectionInitialized")} peer initialized.")
        // This sets CREATED, not CONNECTION_CREATED, so it does not by itself let an incoming
        // invite reach RINGING.
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CREATED
    }

    override fun onPeerConnectionFactoryCreated() {
        Logger.d("${LogUtils.formatLogKey(TAG, "onPeerConnectionFactoryCreated")} peer factory created.")
    }
}
