package com.gartenex.webrtc

import org.webrtc.CameraVideoCapturer

/**
 * This class manages callbacks for camera switching state changes.
 * @param   task    the associated [SwitchCameraTask]
 */
class SwitchCameraHandler internal constructor(
    private val task: SwitchCameraTask
) : CameraVideoCapturer.CameraSwitchHandler {
    /**
     * Success.
     * @param  isFrontCamera    If the current camera is front facing.
     */
    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
        // Update states.
        task.owner.isFrontFacingCamera = isFrontCamera
        task.owner.logDebug(
            isOnCaller = true,
            tagMethod = "CameraSwitchHandler::onCameraSwitchDone",
            message = "camera switch done, front facing: $isFrontCamera"
        )
        task.owner.events?.onPeerConnectionCameraSwitched(isFrontCamera)
        // cameraSwitching is reset on both success and error, so a later SwitchCameraTask is not
        // blocked. On success it is reset only after the listener has been notified.
        task.owner.cameraSwitching = false
    }

    /**
     * Error.
     * @param  error    The error message.
     */
    override fun onCameraSwitchError(error: String?) {
        // Log error.
        task.owner.logError(
            isOnCaller = true,
            tagMethod = "CameraSwitchHandler::onCameraSwitchError",
            message = "camera switch error, ${error ?: "Camera switch error."}"
        )
        // On error isFrontFacingCamera is left unchanged and no switch event fires; only the busy
        // flag is cleared.
        task.owner.cameraSwitching = false
    }
}
