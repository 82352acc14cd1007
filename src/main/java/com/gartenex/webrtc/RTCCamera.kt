/*
 * Picks a camera for WebRTC video capture and bundles the resulting capturer with facts about the
 * chosen device. createVideoCapturer chooses the Camera2 or Camera1 enumerator, scans the device
 * names for a front-facing camera, and falls back to the first back-facing one. The returned
 * RTCCamera records the device name, the facing and the API version. Failing to find or open a
 * camera raises an RTCException carrying an RTCErrorCode raw value.
 */
package com.gartenex.webrtc

import android.content.Context
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.VideoCapturer

class RTCCamera {
    var videoCapturer: VideoCapturer? = null
    var deviceName = ""
    /**
     * Defaults to true and is cleared only when the back-facing fallback is taken.
     */
    var isFrontFacing = true
    /**
     * 2 for Camera2, 1 for Camera1, and 0 until the factory sets it.
     */
    var cameraApiVersion = 0
    var currentCameraId = ""

    companion object {
        fun createVideoCapturer(
            context: Context,
            cameraEventsHandler: CameraVideoCapturer.CameraEventsHandler?
        ): RTCCamera {
            val rtcCamera = RTCCamera()
            rtcCamera.cameraApiVersion = getCameraApiVersion(context)
            if (rtcCamera.cameraApiVersion == 0) {
                throw RTCException(RTCErrorCode.PEER_CAMERA_NOT_SUPPORT.rawValue, "Camera is not support.")
            }
            val cameraEnumerator = getCameraEnumerator(context, rtcCamera.cameraApiVersion)
            // Try to create the front facing capturer
            var foundCamera = false
            for (deviceName in cameraEnumerator.deviceNames) {
                if (cameraEnumerator.isFrontFacing(deviceName)) {
                    // The first front-facing device wins, and a null capturer throws rather than
                    // trying the next device.
                    rtcCamera.videoCapturer = cameraEnumerator.createCapturer(deviceName, cameraEventsHandler)
                    if (rtcCamera.videoCapturer == null) {
                        throw RTCException(RTCErrorCode.PEER_CAMERA_CREATE_CAPTURER_FAIL.rawValue, "Create video capturer using front facing camera fail.")
                    }
                    rtcCamera.deviceName = deviceName
                    foundCamera = true
                    break
                }
            }
            if (!foundCamera) {
                // Front facing camera not found, try a back facing one
                for (deviceName in cameraEnumerator.deviceNames) {
                    if (cameraEnumerator.isBackFacing(deviceName)) {
                        rtcCamera.isFrontFacing = false
                        rtcCamera.videoCapturer = cameraEnumerator.createCapturer(deviceName, cameraEventsHandler)
                        if (rtcCamera.videoCapturer == null) {
                            throw RTCException(RTCErrorCode.PEER_CAMERA_CREATE_CAPTURER_FAIL.rawValue, "Create video capturer using back facing camera fail.")
                        }
                        rtcCamera.deviceName = deviceName
                        break
                    }
                }
                // Still the empty default only when no listed device is back-facing, such as an
                // empty list or one holding only cameras that are neither front- nor back-facing.
                if (rtcCamera.deviceName.isBlank()) {
                    throw RTCException(RTCErrorCode.PEER_CAMERA_NOT_AVAILABLE.rawValue, "Camera not available.")
                }
            }
            return rtcCamera
        }

        private fun getCameraApiVersion(context: Context): Int {
            // Camera2 is used when the platform reports support for it, otherwise the legacy
            // Camera1 API.
            val useCamera2 = Camera2Enumerator.isSupported(context)
            return if (useCamera2) {
                2
            } else {
                1
            }
        }

        private fun getCameraEnumerator(context: Context, cameraApiVersion: Int): CameraEnumerator {
            return if (cameraApiVersion == 2) {
                Camera2Enumerator(context)
            } else {
                // true enables capture to texture in the Camera1 enumerator.
                Camera1Enumerator(true)
            }
        }
    }
}
