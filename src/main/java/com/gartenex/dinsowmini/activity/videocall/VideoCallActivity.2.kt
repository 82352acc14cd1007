package com.gartenex.dinsowmini.activity.videocall

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.DsmnLineView
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCParameters
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import org.webrtc.SurfaceViewRenderer

class VideoCallActivity : AppCompatActivity(), CoroutineScope, XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents, RTCClient, RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents, SetupMonitorLineOptionListener {

    private lateinit var viewModel: VideoCallViewModel
    private val rtcParameters = RTCParameters()
    private var focused = false

    var markerWidth = 0f
    var markerHeight = 0f
    private var leftDX = 0f
    private var leftDY = 0f
    private var rightDX = 0f
    private var rightDY = 0f

    /**
     * Immersive flags are re-applied each time focus returns, since the system may clear them
     * while the window is unfocused.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            focused = true
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // IMMERSIVE keeps the bars hidden until the user swipes; the LAYOUT flags keep content
        // sized as if the bars were absent, so it does not jump when they appear.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onUserLeaveHint")
        if (supportsPiPMode()) {
            Logger.d(logKey + " support PiP mode.")
            // PiP is entered only once the call's permissions are granted.
            if (viewModel.permissionsGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupPipMode()
            }
        } else {
            Logger.d(logKey + " not support PiP mode.")
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onPictureInPictureModeChanged")
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            // Call controls are hidden and showCallControls cleared, so they stay hidden after
            // leaving PiP until toggled again.
            viewModel.inPipMode = true

            findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).visibility = View.GONE
            Logger.d(logKey + " PiP mode.")

            if (viewModel.showCallControls) {
                findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.videocall_motor_controls_panel).visibility = View.GONE

                viewModel.showCallControls = false
            }

            // Incoming/outgoing call overlays are hidden only while the call is not connected;
            // once connected they are not touched.
            if (viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED) {
                findViewById<ImageView>(R.id.videocall_loading_profile_image).visibility = View.GONE
                findViewById<TextView>(R.id.videocall_loading_name_text).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_loading_answer_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_loading_hangup_image).visibility = View.GONE
            }

            // System bars are shown while in PiP and hidden again on return to full screen.
            showSystemUI()
        } else {
            viewModel.inPipMode = false
            // Set on every return from PiP to full screen.
            viewModel.backStackLost = true

            Logger.d(logKey + " normal mode.")
            hideSystemUI()
            findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).visibility = View.VISIBLE

            if (viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED) {
                findViewById<ImageView>(R.id.videocall_loading_profile_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.videocall_loading_name_text).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.videocall_loading_answer_image).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.videocall_loading_hangup_image).visibility = View.VISIBLE
            }
        }
    }

    private fun supportsPiPMode(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
            PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    private fun initViews() {
        val viewGroup: ViewGroup? = findViewById(android.R.id.content)

        // Tapping the root layout toggles the call controls.
        val rootView = viewGroup?.getChildAt(0)
        rootView?.setOnClickListener {
            toggleControls()
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setOnClickListener {
            onLocalSurfaceClick(it)
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setOnClickListener {
            toggleControls()
        }

        findViewById<ImageView>(R.id.videocall_loading_hangup_image).setOnClickListener {
            hangupCall()
        }

        findViewById<ImageView>(R.id.videocall_loading_answer_image).setOnClickListener {
            acceptCall()
        }

        findViewById<ImageView>(R.id.videocall_hangup_image).setOnClickListener {
            hangupCall()
        }

        findViewById<ImageView>(R.id.videocall_audio_output_type_image).setOnClickListener {
            toggleAudioOutput()
        }

        findViewById<ImageView>(R.id.videocall_camera_type_image).setOnClickListener {
            switchCamera()
        }

        findViewById<ImageView>(R.id.videocall_audio_input_status_image).setOnClickListener {
            toggleMic()
        }

        findViewById<ImageView>(R.id.videocall_motor_left_imageview).setOnClickListener {
            moveHorizontalMotorLeft()
        }

        findViewById<ImageView>(R.id.videocall_motor_right_imageview).setOnClickListener {
            moveHorizontalMotorRight()
        }

        findViewById<ImageView>(R.id.videocall_motor_up_imageview).setOnClickListener {
            moveVerticalMotorUp()
        }

        findViewById<ImageView>(R.id.videocall_motor_down_imageview).setOnClickListener {
            moveVerticalMotorDown()
        }

        findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).setOnClickListener {
            setupMonitorLine()
        }

        findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).setOnClickListener {
            endSetupMonitorLine()
        }

        findViewById<ImageView>(R.id.videocall_start_setup_monitor_line_image).setOnClickListener {
            showSetupLineOptionDialog()
        }

        // Confirming runs the same setupMonitorLine() as the setup icon.
        findViewById<ImageView>(R.id.videocall_confirm_setup_monitor_line_image).setOnClickListener {
            setupMonitorLine()
        }

        findViewById<View>(R.id.videocall_line_marker_left_view).setOnTouchListener { view, event ->
            event?.let {
                // Masking strips the pointer-index bits so ACTION_DOWN and ACTION_MOVE match for
                // any pointer.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // save offsets when pressing down
                        leftDX = view.x - event.rawX
                        leftDY = view.y - event.rawY

                        // Returning true on ACTION_DOWN is what makes this view receive the later
                        // ACTION_MOVE events.
                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val lineLayoutHeight =
                            findViewById<ConstraintLayout>(R.id.videocall_line_panel).height.toFloat()
                        // The marker stays inside the panel: with a 600 px panel and a 40 px
                        // marker, y is clamped to 0..560.
                        val minValueY = 0f
                        val maxValueY = lineLayoutHeight - markerHeight
                        // The line endpoint is drawn at the marker's vertical centre, e.g. y 300
                        // with a 40 px marker puts it at 320.
                        val compensationValue = markerHeight / 2f
                        var y = event.rawY + leftDY
                        val xRatio: Float

                        if (y < minValueY) {
                            y = minValueY
                        } else if (y > maxValueY) {
                            y = maxValueY
                        }
                        // The left marker is always pinned to x 0; only its y follows the finger.
                        xRatio = 0f

                        viewModel.leftPointF.x = 0f
                        viewModel.leftPointF.y = y
                        // Stored as a fraction of panel height (300 / 600 = 0.5).
                        viewModel.leftYRatio = y / lineLayoutHeight

                        // A zero duration moves the marker at once instead of animating behind the
                        // finger.
                        view.animate()
                            .x(xRatio)
                            .y(y)
                            .setDuration(0)
                            .start()

                        // Only the first DsmnLineView in the panel is updated; any later ones are
                        // left as they are.
                        for (v in findViewById<ConstraintLayout>(R.id.videocall_line_panel).children) {
                            if (v is DsmnLineView) {
                                v.updatePositionLeft(markerWidth, y + compensationValue)
                                v.invalidate() // force redraw
                                break
                            }
                        }

                        return@setOnTouchListener true
                    }
                }
            }

            // Other actions, and a null event, are not consumed.
            false
        }

        findViewById<View>(R.id.videocall_line_marker_right_view).setOnTouchListener { view, event ->
            event?.let {
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // save offsets when pressing down
                        rightDX = view.x - event.rawX
                        rightDY = view.y - event.rawY

                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val layoutWidth = findViewById<ConstraintLayout>(R.id.videocall_line_panel).width
                        val lineLayoutHeight =
                            findViewById<ConstraintLayout>(R.id.videocall_line_panel).height.toFloat()
                        val minValueY = 0f
                        val maxValueY = lineLayoutHeight - markerHeight
                        val compensationValue = markerHeight / 2f
                        // The right marker is pinned flush to the panel's right edge, e.g. 1280 -
                        // 40 = 1240; xRatio holds that pixel x, not a ratio.
                        val xRatio = layoutWidth - markerWidth

                        // Same clamp as the left marker: y stays within 0..(panel height - marker
                        // height).
                        var y = event.rawY + rightDY
                        if (y < minValueY) {
                            y = minValueY
                        } else if (y > maxValueY) {
                            y = maxValueY
                        }

                        viewModel.rightPointF.x = xRatio
                        viewModel.rightPointF.y = y
                        viewModel.rightYRatio = y / lineLayoutHeight

                        view.animate()
                            .x(xRatio)
                            .y(y)
                            .setDuration(0)
                            .start()

                        for (v in findViewById<ConstraintLayout>(R.id.videocall_line_panel).children) {
                            if (v is DsmnLineView) {
                                v.updatePositionRight(xRatio, y + compensationValue)
                                v.invalidate() // force redraw
                                break
                            }
                        }

                        return@setOnTouchListener true
                    }
                }
            }

            false
        }
    }

    /**
     * Returns 0 when the key has never been written; updatePermissionRequestSettings() sets it to
     * 1.
     */
    private fun getPermissionRequestSettings(): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val key = resources.getString(R.string.pref_permission_request_key)

        return if (prefs.contains(key)) {
            prefs.getInt(key, 0)
        } else {
            0
        }
    }

    private fun updatePermissionRequestSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val key = resources.getString(R.string.pref_permission_request_key)

        val editor = prefs.edit()
        editor.putInt(key, 1)
        // apply() writes asynchronously, so a read right after may still come from the in-memory
        // copy.
        editor.apply()
    }

    /**
     * Fills the shared rtcParameters in place; capture is fixed at 1280x720, 30 fps.
     */
    private fun getRtcParameters() {
        rtcParameters.videoCodec = "VP8"
        rtcParameters.audioCodec = "opus"
        rtcParameters.captureResolutionWidth = 1280
        rtcParameters.captureResolutionHeight = 720
        rtcParameters.captureFrameRate = 30
        rtcParameters.videoMaxBitrate = 2000

        // Hardware echo cancellation, noise suppression and gain control stay on, while WebRTC's
        // own AGC and high-pass filter are turned off.
        rtcParameters.isDisableHWAEC = false
        rtcParameters.isDisableHWNS = false
        rtcParameters.isDisableHWAGC = false
        rtcParameters.isDisableWebRTCAGCAndHPF = true

        rtcParameters.isVideoCallEnabled = true
        rtcParameters.isEnableWebRTCLogging = false
        rtcParameters.isUseWithLegacyVideoCallVersion = true
    }
}
