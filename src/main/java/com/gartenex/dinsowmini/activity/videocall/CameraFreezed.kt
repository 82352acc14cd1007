/*
 * Recovers from a frozen camera. It detaches the video sink that feeds the local surface, reports
 * the capturer error to the peer connection, releases and re-initialises the local
 * SurfaceViewRenderer with the shared EGL context, reattaches the same sink, and then creates a
 * new capturer.
 */
package com.gartenex.dinsowmini.activity.videocall

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

internal suspend fun VideoCallActivity.onCameraFreezed(logKey: String) {
    Logger.e("[CameraEventsHandler::onCameraFreezed] remove old video capturer")
    // When feeds are swapped, the remote sink draws into the local surface, so that sink is the
    // one detached here.
    if (viewModel.isSwappedFeeds) {
        remoteVideoSink.setTarget(null)
    } else {
        localVideoSink.setTarget(null)
    }
    viewModel.peerConnection?.videoCapturerError()
    // Release only an initialised surface; the flag keeps init and release paired.
    if (localSurfaceInited) {
        Logger.d("$logKey release local surface.")
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).release()
        localSurfaceInited = false
    }
    Logger.d("$logKey re-init local surface.")
    // The surface must be initialised again before any sink targets it.
    findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).init(eglBase.eglBaseContext, null)
    localSurfaceInited = true
    findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
    findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setZOrderMediaOverlay(true)
    findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setEnableHardwareScaler(true)

    if (viewModel.isSwappedFeeds) {
        remoteVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface))
    } else {
        localVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface))
    }
    // On first frame capturer available will start and recreate video capturer.
    rtcCameraReCreated = true
    createVideoCapturer()
}
