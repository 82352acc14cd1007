package com.gartenex.webrtc

import org.webrtc.IceCandidate

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionObserver.onIceCandidate] is called.
 * @param   observer    the instance of [RTCPeerConnection.PeerConnectionObserver].
 * @param   candidate   the [IceCandidate] being evaluated.
 */
internal class IceCandidateSendTask(
    private val observer: RTCPeerConnection.PeerConnectionObserver,
    private val candidate: IceCandidate
) : Runnable {
    override fun run() {
        observer.owner.logDebug(
            isOnCaller = true,
            tagMethod = "${observer.innerClassName}::onIceCandidate",
            message = "candidate: $candidate"
        )

        // Unlike IceCandidateTask, the candidate is forwarded at once, with no description check
        // and no queueing in localIceCandidates.
        observer.owner.events?.onPeerConnectionIceCandidate(
            iceCandidateInitString = RTCHelper.getIceCandidateString(candidate)
        )
    }
}
