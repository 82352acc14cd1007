package com.gartenex.dinsowmini.activity.videocall

import androidx.appcompat.app.AppCompatActivity
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.AppRTCAudioManager
import com.gartenex.webrtc.RTCCamera
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.webrtc.RTCVideoSink
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.CameraVideoCapturer
import org.webrtc.SurfaceViewRenderer

class VideoCallActivity : AppCompatActivity(),
    CoroutineScope,
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener {

    companion object {
        /**
         * Milliseconds before the auto close job closes the call.
         */
        private const val AUTO_CLOSE_TIMEOUT = 30000L
    }

    internal lateinit var viewModel: VideoCallViewModel
    private lateinit var appRTCAudioManager: AppRTCAudioManager
    private var appRTCAudioManagerStarted = false
    internal val localVideoSink = RTCVideoSink()
    internal val remoteVideoSink = RTCVideoSink()
    private var cameraFrameAvailable = false
    internal var rtcCamera: RTCCamera? = null  // Camera
    internal var localSurfaceInited = false
    private var remoteSurfaceInited = false
    internal var rtcCameraReCreated = false

    private fun releaseResources(): Job = launch(Dispatchers.Main) {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "releaseResources")

        cancelWaitForRobotPushJob()
        cancelAutoHideControlsJob()
        cancelCallConnectionTimeoutJob()
        cancelAutoCloseJob()

        // MARK: - Stop audio manager
        if (appRTCAudioManagerStarted) {
            Logger.d("$logKey stop audio manager.")
            appRTCAudioManager.stop()
            appRTCAudioManagerStarted = false
        }

        // MARK: - Release video resources
        Logger.d("$logKey stop remote surface rendering.")
        // Both sinks are detached before either surface is released, so no frame is delivered to a
        // released renderer.
        remoteVideoSink.target = null

        Logger.d("$logKey stop local surface rendering.")
        localVideoSink.target = null

        // The init flags keep a second release call from releasing a surface twice.
        if (localSurfaceInited) {
            Logger.d("$logKey release local surface.")
            findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).release()
            localSurfaceInited = false
        }

        if (remoteSurfaceInited) {
            Logger.d("$logKey release remote surface.")
            findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).release()
            remoteSurfaceInited = false
        }

        XmppConnector.clearInstance()

        // Only a call that reached CONNECTED ends as END. A release from any other state,
        // including RINGING, is recorded as REJECTED.
        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.END)
        } else {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.REJECTED)
        }
    }

    internal fun createVideoCapturer() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "createVideoCapturer")

        val cameraEventsHandler: CameraVideoCapturer.CameraEventsHandler = object : CameraVideoCapturer.CameraEventsHandler {
            override fun onCameraError(errorDescription: String?) {
                Logger.e("[CameraEventsHandler::onCameraError] ${errorDescription ?: "Camera error."}")
            }

            override fun onCameraOpening(cameraId: String?) {
                Logger.d("[CameraEventsHandler::onCameraOpening] camera id: ${cameraId ?: ""}")
            }

            override fun onCameraDisconnected() {
                Logger.d("[CameraEventsHandler::onCameraDisconnected] Camera disconnected.")
            }

            override fun onCameraFreezed(errorDescription: String?) {
                Logger.e("[CameraEventsHandler::onCameraFreezed] ${errorDescription ?: "Camera freezed."}")
                cameraFrameAvailable = false
                // A freeze is only recovered while a call is pending or live. After the call ends,
                // the freeze is only logged.
                if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL ||
                    viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING ||
                    viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
                    launch(Dispatchers.Main) {
                        recoverFromCameraFreeze(logKey)
                    }
                }
            }

            override fun onFirstFrameAvailable() {
                Logger.d("[CameraEventsHandler::onFirstFrameAvailable] Camera first frame available.")
                cameraFrameAvailable = true
                // The flag is cleared before the launch, so one recreation triggers
                // recreateVideoCapturer only once, even if another first frame arrives.
                if (rtcCameraReCreated) {
                    rtcCameraReCreated = false
                    Logger.d("[CameraEventsHandler::onFirstFrameAvailable] re-create video capture.")
                    launch(Dispatchers.Main) {
                        recreateVideoCapturer()
                    }
                }
            }

            override fun onCameraClosed() {
                Logger.d("[CameraEventsHandler::onCameraClosed] Camera closed.")
                cameraFrameAvailable = false
            }
        }

        rtcCamera = RTCCamera.createVideoCapturer(applicationContext, cameraEventsHandler)

        Logger.d("${logKey} camera api version: ${rtcCamera?.cameraApiVersion}")
        Logger.d("${logKey} device name: ${rtcCamera?.deviceName}")
        Logger.d("${logKey} is front facing: ${rtcCamera?.isFrontFacing}")

        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL) {
            // The peer connection gets the capturer only while waiting for an incoming call. The
            // !! throws if the capturer was not created.
            viewModel.peerConnection?.setupPeerConnection(rtcCamera?.videoCapturer!!, localVideoSink, remoteVideoSink)
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                launch {
                    // Outgoing calls wait 1000 ms after the peer connection is set up before
                    // makeCall runs.
                    delay(1000L)
                    makeCall()
                }
            }
        }
    }

    private fun setSwappedFeeds(isSwappedFeeds: Boolean): Job = launch(Dispatchers.Main) {
        viewModel.setSwappedFeeds(isSwappedFeeds)
        if (isSwappedFeeds) {
            // When swapped, the local camera renders on the remote surface and the remote feed on
            // the local one.
            localVideoSink.target = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface)
            remoteVideoSink.target = findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface)
        } else {
            localVideoSink.target = findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface)
            remoteVideoSink.target = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface)
        }

        // Mirroring follows the surface that shows the local camera, so only the local feed is
        // ever mirrored.
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setMirror(!isSwappedFeeds)
        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setMirror(isSwappedFeeds)

        viewModel.setMustSetSwappedFeeds(false)
    }

    private fun createAutoCloseJob() {
        // An existing job is only replaced once it has finished and no hangup has happened
        if (viewModel.autoCloseJob != null) {
            // A job that is still running is kept, so repeated calls do not restart the countdown.
            if (viewModel.autoCloseJob?.isActive != false) return
            if (viewModel.isSystemHangup) return
            if (viewModel.isRemoteHangup) return
            if (viewModel.isLocalHangup) return
        }
        Logger.d("[VideoCallActivity::createAutoCloseJob] create auto close job.")
        viewModel.autoCloseJob = launch(Dispatchers.Default) {
            // Waits AUTO_CLOSE_TIMEOUT (30000 ms, or 30 s) and then closes the call.
            delay(AUTO_CLOSE_TIMEOUT)
            Logger.d("[VideoCallActivity::autoCloseJob] system close")
            if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.DISCONNECTED) {
                // Reconnect attempts are stopped only when XMPP is disconnected, so they do not
                // outlive the closed call.
                XmppConnector.getInstance()?.stopReconnect()
            }
            // The flag is set before close(), so any later createAutoCloseJob call returns without
            // starting a new job.
            viewModel.isSystemHangup = true
            close()
        }
    }
}
