package com.gartenex.webrtc

/**
 * This class is the task run when
 * [RTCPeerConnection.PeerConnectionSdpObserver.onSetSuccess] is called.
 * @param   observer    the associated [RTCPeerConnection.PeerConnectionSdpObserver].
 * @param   funcName    the function name for logging.
 */
internal class SetSuccessTask(
    private val observer: RTCPeerConnection.PeerConnectionSdpObserver,
    private val funcName: String
) : Runnable {
    override fun run() {
        // The same onSetSuccess follows both local and remote sets. Which one finished is inferred
        // from isInitiator and from which description is already present. Nothing happens if the
        // peer connection is gone or errored.
        if (observer.owner.peerConnection != null && !observer.owner.isPeerError) {
            observer.owner.logDebug(
                isOnCaller = true,
                tagMethod = funcName,
                message = "initiator: ${observer.owner.isInitiator}"
            )
            // Initiator: a null remoteDescription means the local offer was just set; otherwise
            // the remote answer was just applied.
            if (observer.owner.isInitiator) {
                // For offering peer connection we first create the offer and set the local SDP,
                // then after receiving the answer we set the remote SDP.
                if (observer.owner.peerConnection?.remoteDescription == null) {
                    // We just set the local SDP.
                    observer.owner.logDebug(
                        isOnCaller = true,
                        tagMethod = funcName,
                        message = "local SDP set successfully."
                    )
                    // localSdp and remoteSdp must be assigned before the matching set call,
                    // because the !! throws if they are null.
                    observer.owner.events?.onPeerConnectionLocalDescription(
                        sdpInitString =
                            RTCHelper.getSessionDescriptionString(observer.owner.localSdp!!)
                    )
                } else {
                    // We just set the remote SDP.
                    observer.owner.logDebug(
                        isOnCaller = true,
                        tagMethod = funcName,
                        message = "remote SDP set successfully."
                    )
                    // Queued candidates are drained only after both descriptions exist, matching
                    // the condition in IceCandidateTask.
                    observer.owner.drainCandidates()
                }
            } else {
                // For answering peer connection we set the remote SDP then create the answer with
                // createAnswer function and set the local SDP.
                if (observer.owner.peerConnection?.localDescription != null) {
                    // We just set the local SDP.
                    observer.owner.logDebug(
                        isOnCaller = true,
                        tagMethod = funcName,
                        message = "local SDP set successfully."
                    )

                    // Answerer: a present localDescription means the answer was just set, the last
                    // step, so the answer is signalled and queued candidates drained.
                    observer.owner.events?.onPeerConnectionLocalDescription(
                        sdpInitString =
                            RTCHelper.getSessionDescriptionString(observer.owner.localSdp!!)
                    )

                    observer.owner.drainCandidates()
                } else {
                    // We just set the remote SDP.
                    observer.owner.logDebug(
                        isOnCaller = true,
                        tagMethod = funcName,
                        message = "remote SDP set successfully."
                    )

                    // Answerer's remote offer was just set; no candidates are drained because the
                    // local answer is still missing.
                    observer.owner.events?.onPeerConnectionRemoteDescription(
                        sdpInitString =
                            RTCHelper.getSessionDescriptionString(observer.owner.remoteSdp!!)
                    )
                }
            }
        }
    }
}
