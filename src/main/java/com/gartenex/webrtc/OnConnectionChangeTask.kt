/*
 * Runs one peer connection state change, built from an observer and the new state. It logs the
 * state through the observer's owner, then maps it onto the owner's listener or error reporting.
 */
package com.gartenex.webrtc

import org.webrtc.PeerConnection

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionObserver.onConnectionChange] is called.
 * @param   observer    the instance of [RTCPeerConnection.PeerConnectionObserver].
 * @param   newState    the new [PeerConnection.PeerConnectionState].
 */
internal class OnConnectionChangeTask(
    private val observer: RTCPeerConnection.PeerConnectionObserver,
    private val newState: PeerConnection.PeerConnectionState
) : Runnable {
    override fun run() {
        observer.owner.logDebug(
            isOnCaller = true,
            tagMethod = "${observer.innerClassName}::onConnectionChange",
            message = "state: $newState"
        )

        // Only CONNECTED, DISCONNECTED and FAILED get an action; other states such as NEW,
        // CONNECTING or CLOSED fall into the empty else branch and are only logged.
        when (newState) {
            PeerConnection.PeerConnectionState.CONNECTED -> {
                // Events is nullable, so this callback is skipped when no listener is set.
                observer.owner.events?.onPeerConnectionConnected()
            }

            PeerConnection.PeerConnectionState.DISCONNECTED -> {
                observer.owner.events?.onPeerConnectionDisconnected()
            }

            PeerConnection.PeerConnectionState.FAILED -> {
                // A failure goes through the owner's error reporting with the PEER_CONNECT_FAIL
                // raw code, not through a listener callback.
                observer.owner.reportError(
                    isOnCaller = false,
                    errorCode = RTCErrorCode.PEER_CONNECT_FAIL.rawValue,
                    errorMessage = "DTLS connection failed."
                )
            }

            else -> {}
        }
    }
}
