package com.gartenex.webrtc

import org.webrtc.SessionDescription

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionSdpObserver.onCreateSuccess] is called.
 * @param   funcName    the function name for logging.
 * @param   objSdp      the created [SessionDescription] to be set to the local description.
 * @param   observer    the associated [RTCPeerConnection.PeerConnectionSdpObserver].
 */
internal class SetLocalDescriptionTask(
    private val funcName: String,
    private val objSdp: SessionDescription,
    private val observer: RTCPeerConnection.PeerConnectionSdpObserver
) : Runnable {
    override fun run() {
        // The created SDP is applied only while a peer connection exists and no earlier error has
        // been flagged. Otherwise it is dropped and PEER_SDP_SET_FAIL is reported instead.
        if (observer.owner.peerConnection != null && !observer.owner.isPeerError) {
            observer.owner.logDebug(
                isOnCaller = true,
                tagMethod = funcName,
                message = "set local SDP from sdp type: ${objSdp.type}"
            )
            // The outcome arrives through owner.sdpObserver's onSetSuccess or onSetFailure, not on
            // this call.
            observer.owner.peerConnection?.setLocalDescription(
                observer.owner.sdpObserver, objSdp
            )
        } else {
            // Skip SDP set.
            observer.owner.reportError(
                isOnCaller = true,
                errorCode = RTCErrorCode.PEER_SDP_SET_FAIL.rawValue,
                errorMessage =
                    "cannot set local ddp because peer connection is not create or " +
                        "has error occured."
            )
        }
    }
}
