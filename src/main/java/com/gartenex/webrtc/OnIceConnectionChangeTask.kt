/*
 * Runs one ICE connection state change, built from an observer and the new ICE state. It logs the
 * state through the observer's owner, then forwards connected and disconnected states to the
 * owner's listener and turns a failure into an error report.
 */
package com.gartenex.webrtc

import org.webrtc.PeerConnection

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionObserver.onIceConnectionChange] is called.
 * @param   observer    the instance of [RTCPeerConnection.PeerConnectionObserver].
 * @param   newState    the new [PeerConnection.IceConnectionState].
 */
internal class OnIceConnectionChangeTask(
    private val observer: RTCPeerConnection.PeerConnectionObserver,
    private val newState: PeerConnection.IceConnectionState
) : Runnable {
    override fun run() {
        observer.owner.logDebug(
            isOnCaller = true,
            tagMethod = "${observer.innerClassName}::onIceConnectionChange",
            message = "state: $newState"
        )

        // COMPLETED, CHECKING, NEW and CLOSED fall into the empty else branch, so COMPLETED fires
        // no connected callback even though ICE is up.
        when (newState) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                // Events is nullable, so this callback is skipped when no listener is set.
                observer.owner.events?.onPeerConnectionIceConnected()
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {
                observer.owner.events?.onPeerConnectionIceDisconnected()
            }

            PeerConnection.IceConnectionState.FAILED -> {
                // A failure goes through the owner's error reporting with the
                // PEER_ICE_CONNECT_FAIL raw code instead of a listener callback.
                observer.owner.reportError(
                    isOnCaller = true,
                    errorCode = RTCErrorCode.PEER_ICE_CONNECT_FAIL.rawValue,
                    errorMessage = "ICE connection failed."
                )
            }

            else -> {}
        }
    }
}
