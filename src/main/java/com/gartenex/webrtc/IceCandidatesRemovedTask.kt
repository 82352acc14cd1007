package com.gartenex.webrtc

import org.webrtc.IceCandidate

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionObserver.onIceCandidatesRemoved] is called.
 * @param   observer    the instance of [RTCPeerConnection.PeerConnectionObserver].
 * @param   candidates  the removed [IceCandidate]s array.
 */
internal class IceCandidatesRemovedTask(
    private val observer: RTCPeerConnection.PeerConnectionObserver,
    private val candidates: Array<out IceCandidate>
) : Runnable {
    override fun run() {
        observer.owner.logDebug(
            isOnCaller = true,
            tagMethod = "${observer.innerClassName}::onIceCandidatesRemoved",
            message = "total candidates removed: ${candidates.size}"
        )

        // Removed candidates use the same RTCHelper.getIceCandidateString form as added
        // candidates.
        val result = mutableListOf<String>()
        for (candidate in candidates) {
            result.add(RTCHelper.getIceCandidateString(candidate))
        }

        // An empty removal array produces no callback, so listeners never receive an empty array.
        if (result.isNotEmpty()) {
            observer.owner.events?.onPeerConnectionIceCandidatesRemoved(result.toTypedArray())
        }
    }
}
