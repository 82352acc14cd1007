package com.gartenex.webrtc

import org.webrtc.CameraVideoCapturer

/**
 * This class is the task run when [RTCPeerConnection.switchCamera] is called.
 * @param   owner   the instance of [RTCPeerConnection].
 * @param   funcName    the function name for logs.
 */
internal class SwitchCameraTask(
    val owner: RTCPeerConnection,
    private val funcName: String
) : Runnable {
    /**
     * A request is silently dropped if there is no peer, there is an error, there is no camera
     * capturer, or a switch is in progress. Requests are never queued.
     */
    override fun run() {
        // Return if this task cannot be run.
        if (owner.peerConnection == null || owner.isPeerError || owner.videoCapturer == null
            || owner.videoCapturer !is CameraVideoCapturer || owner.cameraSwitching) {
            return
        }

        // Update states.
        owner.cameraSwitching = true

        // Switch camera.
        val handler = SwitchCameraHandler(this)
        // cameraSwitching stays true until SwitchCameraHandler receives the result.
        owner.logDebug(
            isOnCaller = true,
            tagMethod = funcName,
            message = "switch a camera."
        )
        (owner.videoCapturer as CameraVideoCapturer).switchCamera(handler)
    }
}
