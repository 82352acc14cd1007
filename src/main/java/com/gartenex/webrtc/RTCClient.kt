/*
 * Abstracts signaling: outbound calls send local SDP and ICE candidates as strings, and
 * RTCClientEvents delivers the remote counterparts.
 */
package com.gartenex.webrtc

interface RTCClient {
    fun sendOfferSdp(sdpStr: String)
    fun sendAnswerSdp(sdpStr: String)
    fun sendLocalIceCandidate(candidateStr: String)
    fun sendLocalIceCandidateRemovals(candidateStrs: Array<out String>)

    interface RTCClientEvents {
        fun onRemoteDescription(sdpStr: String)
        fun onRemoteIceCandidate(candidateStr: String)
        fun onRemoteIceCandidatesRemoved(candidateStrs: Array<String>)
    }
}
