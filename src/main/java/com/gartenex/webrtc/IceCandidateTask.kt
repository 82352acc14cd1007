package com.gartenex.webrtc

import org.webrtc.IceCandidate

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionObserver.onIceCandidate] is called.
 * @param   observer    the instance of [RTCPeerConnection.PeerConnectionObserver].
 * @param   candidate   the [IceCandidate] being evaluated.
 */
internal class IceCandidateTask(
    private val observer: RTCPeerConnection.PeerConnectionObserver,
    private val candidate: IceCandidate
) : Runnable {
    override fun run() {
        observer.owner.logDebug(
            isOnCaller = true,
            tagMethod = "${observer.innerClassName}::onIceCandidate",
            message = "candidate: $candidate"
        )

        // A candidate is signalled only once both local and remote descriptions exist. Otherwise,
        // including when peerConnection is null, it is kept in localIceCandidates instead of being
        // sent.
        if (observer.owner.peerConnection?.localDescription != null
            && observer.owner.peerConnection?.remoteDescription != null) {
            observer.owner.events?.onPeerConnectionIceCandidate(
                iceCandidateInitString = RTCHelper.getIceCandidateString(candidate)
            )
        } else {
            observer.owner.localIceCandidates.add(candidate)
        }
    }
}
