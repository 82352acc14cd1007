/*
 * Runs one video call on the phone side. It loads call data through VideoCallViewModel, checks
 * camera, microphone and storage permissions, and logs in to an XMPP server. It then builds a
 * WebRTC peer connection and trades SDP offers, answers and ICE candidates as XmppPeerPayload
 * messages. LiveData in the view model drives the order: permissionStatus reaching CHECKED moves
 * callStatus through CONNECT_VIDEO_CALL_SERVER, WAIT_FOR_INCOMING_CALL, RINGING and CONNECTED.
 * Connection states and hangup flags are plain view-model fields that every callback reads.
 * Teardown runs hangupCall, close, peer close, XMPP close and releaseResources, whose END or
 * REJECTED status finishes the activity.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.Manifest
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Rational
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.gartenex.dinsowmini.DsmnResourcesUtility
import com.gartenex.dinsowmini.GlideApp
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.DsmnElderMainActivity
import com.gartenex.dinsowmini.XmppUtility
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel.VideoCallPermissionStatusType
import com.gartenex.dinsowmini.activity.videocall.VideoCallViewModel.VideoCallStatusType
import com.gartenex.dinsowmini.core.DsmnException
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnVideoCallInfo
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionDialog
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.push.PushSender
import com.gartenex.dinsowmini.lib.push.PushUserStartVideoCallToElder
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.repository.ElderMonitorLineRepository
import com.gartenex.dinsowmini.repository.RobotStatusRepository
import com.gartenex.dinsowmini.repository.VideoCallRepository
import com.gartenex.dinsowmini.view.DsmnLineView
import com.gartenex.webrtc.AppRTCAudioManager
import com.gartenex.webrtc.RTCCamera
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCException
import com.gartenex.webrtc.RTCParameters
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.webrtc.RTCVideoSink
import com.gartenex.webrtc.UnhandledExceptionHandler
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppCommandFactory
import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.factory.XmppPeerFactory
import com.gartenex.xmpp.payload.XmppCommandPayload
import com.gartenex.xmpp.payload.XmppMoveHeadPayload
import com.gartenex.xmpp.payload.XmppPayload
import com.gartenex.xmpp.payload.XmppPeerPayload
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

/**
 * The activity implements its own XMPP, RTCClient, peer-connection and line-dialog callback
 * interfaces, so this one instance is handed as listener to XmppPeerFactory, XmppCommandFactory,
 * XmppConnector, RTCPeerConnection and SetupMonitorLineOptionDialog. Every coroutine started with
 * launch belongs to the MainScope it delegates to. onDestroy cancels that scope, which also drops
 * any delayed close() or auto-hide work still pending.
 */
class VideoCallActivity : AppCompatActivity(),
    CoroutineScope by MainScope(),
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient, RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener
{
    // Proxy sinks for the captured and the received video tracks. setSwappedFeeds points each one
    // at one of the two SurfaceViewRenderers. releaseResources sets both targets to null before it
    // releases the renderers, so no frame is pushed into a released surface.
    internal val localVideoSink = RTCVideoSink()
    internal val remoteVideoSink = RTCVideoSink()

    companion object {
        private const val CLASSNAME = "VideoCallActivity"

        const val BUNDLE_KEY_CALL_MODE = "call_mode"
        const val BUNDLE_KEY_VIDEOCALL_MODE = "videocall_mode"
        const val BUNDLE_KEY_ELDER_USER_ID = "elder_user_id"
        const val BUNDLE_KEY_NOTIFICATION_ID = "notification_id"

        private const val VIDEO_CALL_WAITING_MS = (60 * 1000).toLong()
        // 3 * 1000 + 500 = 3500 ms: how long the call controls stay visible after being shown or
        // touched before createAutoHideControlsJob hides them again.
        private const val VIDEO_CALL_AUTO_HIDE_CONTROLS_MS = (3 * 1000 + 500).toLong()

        private const val VIDEO_CALL_WAIT_FOR_ROBOT_READY_FOR_CALL_MS = (6 * 1000).toLong()

        private const val REQ_CODE_VIDEO_CALL_PERMISSIONS = 22001

        // Values of the BUNDLE_KEY_VIDEOCALL_MODE extra, stored in viewModel.videoCallMode and
        // sent along with an outgoing invite. SILENCE is the only one acted on here: the
        // callStatus observer toggles the microphone once the call reaches CONNECTED.
        const val VIDEO_CALL_MODE_NORMAL = 0
        const val VIDEO_CALL_MODE_SILENCE = 1
        const val VIDEO_CALL_MODE_AUTO_ANSWER = 2

        private const val TAG = "VideoCallActivity"

        // Request code given to ActivityCompat.requestPermissions. onRequestPermissionsResult only
        // handles results that carry this code and ignores any other.
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 22001

        // 30000 ms: after a lost XMPP or peer link, createAutoCloseJob waits this long and then
        // ends the call as a system hangup, unless the link comes back first and
        // displayReconnecting(false) cancels the job.
        private const val AUTO_CLOSE_TIMEOUT = 30000L

        const val CLASS_NAME = "VideoCallActivity"
    }

    // Offsets between a marker's position and the raw touch point, captured on ACTION_DOWN so the
    // marker keeps its distance to the finger while dragged. The drag handlers only read the Y
    // offsets.
    private var rightDX: Float = 0f
    private var rightDY: Float = 0f
    private var leftDX: Float = 0f
    private var leftDY: Float = 0f
    // Marker size in pixels, read from a dimension resource in onCreate. markerHeight is set equal
    // to markerWidth, so markers are square. Half the height is added to a marker's top to get the
    // line endpoint at its vertical centre.
    internal var markerWidth: Float = 0f
    internal var markerHeight: Float = 0f
    private var focused: Boolean = false
    private var soundId: Int = 0
    // Looping ringtone player built in init. The playing and prepared flags let playRingtone start
    // at most one preparation at a time, and let stopPlayRingtone act only while sound is playing.
    private val mediaPlayer: MediaPlayer
    private var playing = false
    private var prepared = false

    // Set once AppRTCAudioManager has been started in onStart, so a later onStart does not start
    // it again. releaseResources stops the manager once and clears the flag. toggleAudioOutput
    // does nothing while it is false.
    private var appRTCAudioManagerStarted = false
    private lateinit var appRTCAudioManager: AppRTCAudioManager

    internal lateinit var viewModel: VideoCallViewModel

    // One EGL context is shared by both renderers and by RTCPeerConnection, which receives it in
    // onCreate, so captured and decoded frames can be drawn on either surface.
    internal var eglBase: EglBase = EglBase.create() // for rendering.
    // Set right after each renderer is initialised. releaseResources checks the flag before
    // releasing that renderer and clears it, so each surface is released at most once.
    internal var localSurfaceInited = false // is local render initialized ?
    private var remoteSurfaceInited = false // is remote render initialized ?

    // Filled by createVideoCapturer. When rtcCameraReCreated is true, the next first-frame
    // callback clears it and runs onFirstFrameAvailable on the main thread.
    internal var rtcCamera: RTCCamera? = null
    internal var rtcCameraReCreated = false // is camera re-created ?
    // True from the first captured frame until a freeze or a camera close. setupPipMode uses it to
    // pick the remote surface's shape over the screen's shape for the PiP window.
    private var cameraFrameAvailable = false // is first camera frame available ?

    // Filled by getRtcParameters before RTCPeerConnection is built with it. videoMaxBitrate is
    // read again after each local description to cap the video bitrate.
    private val rtcParameters = RTCParameters()


    init
    {
        // prepareAsync completes in the prepared listener, which marks the player prepared, starts
        // it and sets playing. Completion and errors reset the player to the idle state so a new
        // data source can be set. Returning true from the error listener marks the error as
        // handled, so Android does not call the completion listener after it.
        mediaPlayer = MediaPlayer().apply {
            isLooping = true
            setOnPreparedListener { mp ->
                prepared = true
                mp.start()
                playing = true
            }
            setOnCompletionListener { mp ->
                mp.reset()
                playing = false
                prepared = false
            }
            setOnErrorListener { mp, err, extra ->
                Logger.e(LogUtils.formatLogKey(CLASSNAME, "mediaPlayer_onErrorListener") + " err: " + err + ", extra: " + extra)
                mp.reset()
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) 
    {
        super.onCreate(savedInstanceState)

        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, "onCreate")
        
        setContentView(R.layout.activity_elder_video_call)

        // Raw resource played as the ringtone while callStatus is RINGING.
        soundId = R.raw.google_duo
        markerWidth = resources.getDimension(R.dimen.videocall_control_image_width)
        markerHeight = markerWidth

        // Starts in immersive full screen. The listener reacts when the system clears the
        // FULLSCREEN flag, for example after the user swipes the bars in: it switches to the
        // visible-bars layout. Any other visibility change hides the bars again.
        hideSystemUI()
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                showSystemUI()
            else
                hideSystemUI()
        }

        // From API 27 the activity turns the screen on and shows over the lock screen. Older
        // versions only get the keep-screen-on flag set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        supportActionBar?.hide()

        // Installs a process-wide handler for uncaught exceptions for as long as this activity
        // lives. onDestroy sets the default handler back to null.
        Thread.setDefaultUncaughtExceptionHandler(UnhandledExceptionHandler(this))

        initViews()

        // The factory hands the three repositories to VideoCallViewModel. ViewModelProvider
        // returns the same instance after recreation, so the call state, jobs, flags and peer
        // connection kept there outlive this activity object.
        val repository = VideoCallRepository(this)
        val elderMonitorLineRepository = ElderMonitorLineRepository(this)
        val robotStatusRepository = RobotStatusRepository(this)
        val factory = VideoCallViewModelFactory(this, repository, elderMonitorLineRepository, robotStatusRepository)
        viewModel = ViewModelProvider(this, factory).get(VideoCallViewModel::class.java)

        appRTCAudioManager = AppRTCAudioManager.create(this)

        // Only RECEIVED_CALL is kept as given. Any other call-mode value, including a missing key
        // that getInt reads as 0, becomes MAKE_CALL. The elder ID and notification ID extras are
        // required: a missing one makes !! throw. Without any extras the view model keeps its
        // current values.
        intent.extras?.apply {
            viewModel.callMode = (
                    if (getInt(BUNDLE_KEY_CALL_MODE) == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
                        VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue
                    else
                        VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue)
            viewModel.videoCallMode = getInt(BUNDLE_KEY_VIDEOCALL_MODE)
            viewModel.elderUserId = getString(BUNDLE_KEY_ELDER_USER_ID)!!
            viewModel.notificationId = getString(BUNDLE_KEY_NOTIFICATION_ID)!!
        }

        Logger.d("$LOGKEY setup surfaces.")

        // Both renderers must be initialised with the shared EGL context before a sink targets
        // them. The init flags let releaseResources release each of them exactly once.
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).apply {
            init(eglBase.eglBaseContext, null)
            localSurfaceInited = true
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).apply {
            init(eglBase.eglBaseContext, null)
            remoteSurfaceInited = true
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        }

        // The local preview is drawn as a media overlay above the remote surface. Only the local
        // preview uses the hardware scaler.
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setZOrderMediaOverlay(true)
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setEnableHardwareScaler(true)
        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setEnableHardwareScaler(false)

        // Starts with the camera on the small local surface and the remote video on the large one.
        // Because it is launched as a coroutine, the sink targets are set only after onCreate has
        // returned.
        setSwappedFeeds(false)

        Logger.d("$LOGKEY create peer connection factory.")

        // rtcParameters must be filled before RTCPeerConnection is built with them. The peer
        // connection factory itself is created later, in the dbReady observer, because it needs
        // viewModel.iceServers.
        getRtcParameters()
        viewModel.peerConnection = RTCPeerConnection(applicationContext, eglBase, this, rtcParameters)

        Logger.d("$LOGKEY setup xmpp connector object.")

        // Registers the payload factories and this observer on the shared XmppConnector. The
        // network connection starts only when callStatus reaches CONNECT_VIDEO_CALL_SERVER.
        setupXmppConnector()

        // The flag lives in the view model and is cleared before the job is created, so a
        // recreated activity does not start a second connection timeout for the same call.
        if (viewModel.mustCreateConnectionTimeoutJob) {
            viewModel.mustCreateConnectionTimeoutJob = false
            createCallConnectionTimeoutJob()
        }

        // Observers are attached last, after the renderers, the peer connection and the XMPP
        // connector exist. LiveData hands each current value to a newly registered observer right
        // away, and that can already start the permission or call flow.
        observeViewModel()

        // Only a first creation loads database data; after recreation the load is skipped. The app
        // version read here is passed to getDbData, which runs 250 ms later on the main scope.
        // dbReady signals when it is done.
        if (savedInstanceState == null) {

            var appVersion = ""

            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                if (packageInfo != null) {
                    appVersion = packageInfo.versionName
                }
                Logger.d("$LOGKEY app version: $appVersion")
            } catch (ex: Exception) {
                Logger.e("$LOGKEY get application version fail. error: " + ex.message)
            }

            launch {
                delay(250)
                viewModel.getDbData(appVersion)
            }
        }
    }

    override fun onBackPressed() 
    {
        // Back during a connected call on a PiP-capable device first shrinks the call into PiP. A
        // second Back while in PiP, or Back in any other state, hangs up. super.onBackPressed is
        // never called, so the activity only finishes through the teardown chain.
        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            if (supportsPiPMode()) {
                if (!viewModel.isInPipMode) {
                    setupPipMode()
                } else {
                    hangupCall()
                }
            } else {
                hangupCall()
            }
        } else {
            hangupCall()
        }
    }

    override fun onStart() 
    {
        super.onStart()

        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, "onStart")

        // AppRTCAudioManager is started once per activity, not on each onStart. The callback
        // reports the selected device and the list of available devices whenever they change.
        if (!appRTCAudioManagerStarted) {

            Logger.d("$LOGKEY start audio manager.")

            // The audio-output icon update is launched on the main dispatcher from inside the
            // device callback. The device list is only logged.
            appRTCAudioManager.start { device, availableDevices ->

                val LOGKEY = LogUtils.formatLogKey(CLASSNAME, "appRTCAudioManager_start")

                Logger.d("$LOGKEY selected-audio-device: ${device.name}")

                launch(Dispatchers.Main) {
                    updateAudioOutputStatus(device)
                }

                availableDevices.forEach { availableDevice ->
                    Logger.d("$LOGKEY available-audio-device: ${availableDevice.name}")
                }
            }
            appRTCAudioManagerStarted = true
        }

        Logger.d("$LOGKEY start video source.")

        // Paired with stopVideoSource in onStop, so the camera only captures while the activity is
        // started.
        viewModel.peerConnection?.startVideoSource()

        // REQUESTED means a system permission dialog or the app settings screen was opened. When
        // onStart sees it, the check runs again with check=false, which neither reads nor rewrites
        // the stored request setting.
        if (viewModel.permissionStatus.value == VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED) {
            checkRequiredPermissionsForVideoCall(false)
        }
    }

    override fun onResume() 
    {
        super.onResume()

        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, "onResume")

        Logger.d("$LOGKEY resume.")
    }

    override fun onStop() 
    {
        super.onStop()

        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, "onStop")

        Logger.d("$LOGKEY stop video source.")

        // In PiP, onStop comes when the PiP window is dismissed, so the call is hung up. Outside
        // PiP the call continues without sending video until onStart restarts the source.
        viewModel.peerConnection?.stopVideoSource()

        if (viewModel.isInPipMode) {

            Logger.d("$LOGKEY hangup call.")

            hangupCall()
        }
    }

    override fun onDestroy() 
    {
        super.onDestroy()

        Logger.d("[$CLASSNAME::onDestroy] destroyed.")

        Thread.setDefaultUncaughtExceptionHandler(null)

        // The ringtone is stopped and the player released before cancel() stops every coroutine
        // still pending in MainScope, including delayed close() calls and auto-hide jobs.
        stopPlayRingtone()
        mediaPlayer.release()

        cancel()
    }

    // when the back stack is lost, restart the main activity task instead.
    override fun finish() 
    {
        // isBackStackLost is set when the activity leaves PiP. In that case this task is removed
        // and DsmnElderMainActivity is started as a fresh task, carrying the elder ID in the same
        // bundle key this activity reads. Otherwise the normal finish returns to the previous
        // screen.
        if (viewModel.isBackStackLost) {
            finishAndRemoveTask()

            val intent = Intent.makeRestartActivityTask(ComponentName(this, DsmnElderMainActivity::class.java))
            intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, viewModel.elderUserId)

            startActivity(intent)
        } else {
            super.finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Whenever focus comes back, for example after a dialog or the notification shade,
        // immersive mode is restored.
        if (hasFocus) {
            focused = true
            hideSystemUI()
        }
    }

    // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes them in. The LAYOUT
    // flags lay the content out as if the bars were absent, so showing them later does not resize
    // the video.
    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    // Keeps the same layout flags as hideSystemUI but drops HIDE_NAVIGATION and FULLSCREEN. The
    // bars appear over the content without moving it.
    private fun showSystemUI() {
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    // Home or a switch to another app enters PiP only on a PiP-capable device, once permissions
    // are granted and on API 26 or later. Otherwise the activity simply goes to the background.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onUserLeaveHint")
        if (supportsPiPMode()) {
            Logger.d(logKey + " support PiP mode.")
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
        // PiP shows only the remote surface. The local preview and the call controls are hidden,
        // and before the call connects so are the caller info and the answer and hangup buttons.
        // showCallControls is reset so the next toggleControls shows the controls again. The
        // system bars are made visible for the small window.
        if (isInPictureInPictureMode) {
            viewModel.isInPipMode = true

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

            if (viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED) {
                findViewById<ImageView>(R.id.videocall_loading_profile_image).visibility = View.GONE
                findViewById<TextView>(R.id.videocall_loading_name_text).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_loading_answer_image).visibility = View.GONE
                findViewById<ImageView>(R.id.videocall_loading_hangup_image).visibility = View.GONE
            }

            showSystemUI()
        } else {
            // Leaving PiP marks the back stack as lost, so a later finish restarts the main
            // activity. The call controls stay hidden until the next tap. The caller info returns
            // only if the call has not connected.
            viewModel.isInPipMode = false
            viewModel.isBackStackLost = true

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

    // PiP needs API 26 and the system feature. onBackPressed and onUserLeaveHint both check this
    // before calling setupPipMode.
    private fun supportsPiPMode(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(
            PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    private fun initViews() {
        // The first child of the content frame is the layout root. Taps on it or on the remote
        // surface toggle the call controls, and a tap on the local preview swaps the two feeds.
        val viewGroup: ViewGroup? = findViewById(android.R.id.content)

        // Tapping the root layout toggles the call controls.
        val rootView = viewGroup?.getChildAt(0)
        rootView?.setOnClickListener {
            toggleControls()
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setOnClickListener {
            swapSurface()
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setOnClickListener {
            toggleControls()
        }

        // Both the pre-call and the in-call hangup buttons go through hangupCall, whose flags make
        // any tap after the first one do nothing.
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

        // The four pad buttons send head motor commands to the remote party. Each one also
        // restarts the controls' auto-hide timer.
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

        // The setup button and the confirm button share setupMonitorLine. With mode 0 it opens
        // line setup; in any other mode it saves the line shown by the markers.
        findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).setOnClickListener {
            setupMonitorLine()
        }

        findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).setOnClickListener {
            endSetupMonitorLine()
        }

        findViewById<ImageView>(R.id.videocall_start_setup_monitor_line_image).setOnClickListener {
            showSetupLineOptionDialog()
        }

        findViewById<ImageView>(R.id.videocall_confirm_setup_monitor_line_image).setOnClickListener {
            setupMonitorLine()
        }

        findViewById<View>(R.id.videocall_line_marker_left_view).setOnTouchListener { view, event ->
            event?.let {
                // DOWN stores the offset between the marker's top and the finger, and MOVE keeps
                // that offset, so the marker does not jump under the finger. Returning true for
                // DOWN lets the MOVE events of the gesture reach this listener. Any other action,
                // such as UP, falls through and returns false.
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        // save offsets when pressing down
                        leftDX = view.x - event.rawX
                        leftDY = view.y - event.rawY

                        return@setOnTouchListener true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Worked example: panel height 600 and markerHeight 40 give a Y range of 0
                        // to 560. rawY 700 with leftDY -100 gives 600, which is clamped to 560.
                        // leftYRatio is then 560 / 600 ≈ 0.93, and the line's left end is drawn at
                        // 560 + 20 = 580.
                        val lineLayoutHeight =
                            findViewById<ConstraintLayout>(R.id.videocall_line_panel).height.toFloat()
                        val minValueY = 0f
                        val maxValueY = lineLayoutHeight - markerHeight
                        val compensationValue = markerHeight / 2f
                        var y = event.rawY + leftDY
                        val markerX: Float

                        if (y < minValueY) {
                            y = minValueY
                        } else if (y > maxValueY) {
                            y = maxValueY
                        }
                        // The left marker stays on the panel's left edge; only its Y follows the
                        // finger.
                        markerX = 0f

                        viewModel.leftPointF.x = 0f
                        viewModel.leftPointF.y = y
                        viewModel.leftYRatio = y / lineLayoutHeight

                        view.animate()
                            .x(markerX)
                            .y(y)
                            .setDuration(0)
                            .start()

                        // Only the first DsmnLineView child is updated. Its left end sits at x =
                        // markerWidth, the marker's right edge, and at the marker's vertical
                        // centre. invalidate is needed because only the endpoint changes and the
                        // view's bounds stay the same.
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
                        // The right marker uses the same vertical clamping as the left one. Its X
                        // is pinned so its right edge meets the panel's right edge, and the line's
                        // right end starts at that X.
                        val layoutWidth = findViewById<ConstraintLayout>(R.id.videocall_line_panel).width
                        val lineLayoutHeight =
                            findViewById<ConstraintLayout>(R.id.videocall_line_panel).height.toFloat()
                        val minValueY = 0f
                        val maxValueY = lineLayoutHeight - markerHeight
                        val compensationValue = markerHeight / 2f
                        // The right marker is pinned flush to the panel's right edge, e.g. 1280 -
                        // 40 = 1240.
                        val markerX = layoutWidth - markerWidth

                        var y = event.rawY + rightDY
                        if (y < minValueY) {
                            y = minValueY
                        } else if (y > maxValueY) {
                            y = maxValueY
                        }

                        // Stored in the view model with the ratio Y divided by panel height. The
                        // save path in setupMonitorLine reads the marker views' positions
                        // directly.
                        viewModel.rightPointF.x = markerX
                        viewModel.rightPointF.y = y
                        viewModel.rightYRatio = y / lineLayoutHeight

                        view.animate()
                            .x(markerX)
                            .y(y)
                            .setDuration(0)
                            .start()

                        for (v in findViewById<ConstraintLayout>(R.id.videocall_line_panel).children) {
                            if (v is DsmnLineView) {
                                v.updatePositionRight(markerX, y + compensationValue)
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

    private fun getPermissionRequestSettings(): Int {
        // Stored flag read by checkRequiredPermissionsForVideoCall. A missing key reads as 0,
        // meaning no check has run yet, and allows the system permission dialog.
        // updatePermissionRequestSettings writes 1 on every first-pass check.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val key = resources.getString(R.string.pref_permission_request_key)

        return if (prefs.contains(key)) {
            prefs.getInt(key, 0)
        } else {
            0
        }
    }

    // Called after the value has been read, so only the very first check on a fresh install sees
    // 0. apply() writes the preference asynchronously.
    private fun updatePermissionRequestSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val key = resources.getString(R.string.pref_permission_request_key)

        val editor = prefs.edit()
        editor.putInt(key, 1)
        editor.apply()
    }

    private fun getRtcParameters() {
        // Fixed call settings: VP8 video and Opus audio, 1280×720 capture at 30 frames per second,
        // and a maximum video bitrate of 2000 applied after each local SDP. Hardware echo
        // cancelling, noise suppression and gain control stay on, while WebRTC's own AGC and
        // high-pass filter are off.
        rtcParameters.videoCodec = "VP8"
        rtcParameters.audioCodec = "opus"
        rtcParameters.captureResolutionWidth = 1280
        rtcParameters.captureResolutionHeight = 720
        rtcParameters.captureFrameRate = 30
        rtcParameters.videoMaxBitrate = 2000

        rtcParameters.disableHWAEC = false
        rtcParameters.disableHWNS = false
        rtcParameters.disableHWAGC = false
        rtcParameters.disableWebRTCAGCAndHPF = true

        rtcParameters.videoCallEnabled = true
        rtcParameters.enableWebRTCLogging = false
        rtcParameters.useWithLegacyVideoCallVersion = true
    }

    private fun observeViewModel() {
        // Errors are cleared as soon as they arrive; this observer shows no message for them.
        viewModel.errorObj.observe(this) {
            if (it != null) {
                viewModel.clearError()
            }
        }
        // Mode 3 closes the editor after the line is shown in blue. Mode 4 is put back to 1 so
        // editing continues. Modes 0 and 1 are set by setupMonitorLine and endSetupMonitorLine.
        viewModel.setupMonitorLineMode.observe(this) {
            if (it == 3) { // monitor line setup completed
                // launch on Dispatchers.Main queues the callback, so endSetupMonitorLine below
                // runs before showMonitorLineBlue.
                this.launch(Dispatchers.Main) { showMonitorLineBlue() }
                this.endSetupMonitorLine()
            } else if (it == 4) {
                viewModel.setMonitorLineMode(1) // switch mode value
            }
        }
        // db information of robot had loaded
        viewModel.dbReady.observe(this) { loadStatus ->
            val logKey = LogUtils.formatLogKey("VideoCallActivity", "observe_dbReady")
            // Runs once the database load succeeds. Only then is the peer connection factory
            // created, because it needs viewModel.iceServers from that load.
            if (loadStatus) {
                Logger.d(
                    "$logKey elder-user-id: ${viewModel.elderUserId}, " +
                            "name: ${viewModel.elderUserName}")
                // create some rtc components
                viewModel.peerConnection?.createPeerConnectionFactory(viewModel.iceServers)
                // The setup icon turns blue only when a saved line has a non-empty setupDt and
                // positive width, height, panelWidth and panelHeight. Any missing value leaves it
                // light black, and setupMonitorLine applies the same test to decide between
                // showing the saved line and opening the dialog.
                if (viewModel.lineObj.setupDt.isNotEmpty()) {
                    if (viewModel.lineObj.width > 0) {
                        if (viewModel.lineObj.height > 0) {
                            if (viewModel.lineObj.panelWidth > 0) {
                                if (viewModel.lineObj.panelHeight > 0) {
                                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                        .setBackgroundResource(R.drawable.bg_circle_blue_no_border)
                                } else {
                                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                        .setBackgroundResource(R.drawable.bg_circle_light_black)
                                }
                            } else {
                                findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                    .setBackgroundResource(R.drawable.bg_circle_light_black)
                            }
                        } else {
                            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                                .setBackgroundResource(R.drawable.bg_circle_light_black)
                        }
                    } else {
                        findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                            .setBackgroundResource(R.drawable.bg_circle_light_black)
                    }
                } else {
                    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image)
                        .setBackgroundResource(R.drawable.bg_circle_light_black)
                }

                // display caller information
                displayCallerInfo()

                // check permission
                if (viewModel.permissionStatus.value == VideoCallPermissionStatusType.INITIALIZE) {
                    // Moving from INITIALIZE to NOT_CHECK triggers the permissionStatus observer,
                    // which runs the first permission check. A later dbReady delivery finds
                    // another status and leaves it alone.
                    Logger.d("$logKey set permission status to: NOT_CHECKED")
                    viewModel.setPermissionStatus(VideoCallPermissionStatusType.NOT_CHECK)
                }
            }
        }
        // Only NOT_CHECK and CHECKED do anything. NOT_CHECK runs a first-pass check. CHECKED
        // either starts the server connection, but only from NOT_CONNECT, or ends the call through
        // permissionDeniedHangup when permissions were refused.
        viewModel.permissionStatus.observe(this) {
            val logKey = LogUtils.formatLogKey("VideoCallActivity", "observe_permissionStatus")
            when(it) {
                VideoCallPermissionStatusType.INITIALIZE -> {
                    Logger.d("$logKey permission status: INITIALIZE")
                }
                VideoCallPermissionStatusType.NOT_CHECK -> {
                    Logger.d("$logKey permission status: NOT_CHECKED")
                    checkRequiredPermissionsForVideoCall(check = true)
                }
                VideoCallPermissionStatusType.CHECKING -> {
                    Logger.d("$logKey permission status: CHECKING")
                }
                VideoCallPermissionStatusType.REQUESTED -> {
                    Logger.d("$logKey permission status: REQUESTED")
                }
                VideoCallPermissionStatusType.CHECKED -> {
                    Logger.d("$logKey permission status: CHECKED")
                    Logger.d("$logKey " +
                            "permissions granted: ${viewModel.permissionsGranted}")
                    if(viewModel.permissionsGranted) {
                        // callStatus must already hold a value here, since !! throws on null. Any
                        // status other than NOT_CONNECT means the call flow has already started,
                        // so nothing is restarted.
                        when(viewModel.callStatus.value!!) {
                            VideoCallStatusType.NOT_CONNECT -> {
                                viewModel.setCallStatus(VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER)
                            }
                            else -> {}
                        }
                    } else {
                        this.launch {
                            permissionDeniedHangup()
                        }
                    }
                }
            }
        }
        // Each callStatus value triggers the next step: the server connection, the robot status
        // check, the ringing UI and ringtone, hiding the caller panel, or finishing. END and
        // REJECTED are set by releaseResources at the end of teardown.
        viewModel.callStatus.observe(this) {
            val logKey = LogUtils.formatLogKey("VideoCallActivity", "observe_callStatus")
            when (it) {
                VideoCallStatusType.NOT_CONNECT -> {
                    Logger.d("$logKey call status: NOT_CONNECT")
                    this.launch(Dispatchers.Main) { startLoadingAnimation() }
                }
                VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER -> {
                    Logger.d("$logKey call status: CONNECT_VIDEO_CALL_SERVER")
                    val caption = getString(R.string.message_connecting_to_server)
                    displayLoadingMessage(caption)
                    // Starts the XMPP connection. onXmppConnectionAuthenticated later moves the
                    // status on to WAIT_FOR_INCOMING_CALL.
                    connectXmppServer()
                }
                VideoCallStatusType.WAIT_FOR_INCOMING_CALL -> {
                    Logger.d("$logKey call status: WAIT_FOR_INCOMING_CALL")
                    val caption = getString(R.string.message_wait_for_an_incoming_call)
                    displayLoadingMessage(caption)
                    // Asks the view model for the robot's online status. A robotOnlineStatus of 1
                    // then calls startCall, and 0 shows an error and hangs up.
                    waitForCall()
                }
                VideoCallStatusType.RINGING -> {
                    Logger.d("$logKey call status: RINGING")
                    if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
                        val caption = getString(R.string.message_ringing)
                        displayLoadingMessage(caption)
                    } else {
                        val caption = getString(R.string.message_calling)
                        displayLoadingMessage(caption)
                    }
                    // The ringtone and the answer-button setup run for both call directions; only
                    // the caption differs.
                    playRingtone(soundId)
                    callRinging()
                }
                VideoCallStatusType.CONNECTED -> {
                    Logger.d("$logKey call status: CONNECTED")
                    this.stopPlayRingtone()
                    this.hideCallInfoPanel()
                    if (viewModel.mustUpdateUnreadNotification) {
                        this.updateUnreadNotification()
                    }
                    // Silence mode mutes by calling toggleMic once when the call connects.
                    // toggleMic flips the current microphone state rather than setting it.
                    if (viewModel.videoCallMode == VIDEO_CALL_MODE_SILENCE) {
                        // Toggle the 'mute' button
                        this.toggleMic()
                    }
                }
                VideoCallStatusType.REJECTED -> {
                    Logger.d("$logKey call status: REJECTED")
                    this.stopPlayRingtone()
                    // A rejected or ended call finishes the activity. finish() restarts the main
                    // activity instead if the back stack was lost in PiP.
                    finish()
                }
                VideoCallStatusType.END -> {
                    Logger.d("$logKey call status: END")
                    finish()
                }
                else -> {
                    // do nothing
                }
            }
        }
        viewModel.robotOnlineStatus.observe(this) {
            // 0 is offline: an error caption is shown and the call is hung up after a delay. 1
            // starts the call. Any other value does nothing.
            if (it == 0) {
                Logger.e("VideoCallActivity", "observe_robotOnlineStatus", "robot offline.")
                val caption = getString(R.string.caption_robot_offline)
                displayStatusErrorMessage(caption)
                this.launch(Dispatchers.Main) { hangupAfterDelay() }
            } else if (it == 1) {
                Logger.d("VideoCallActivity", "observe_robotOnlineStatus",
                    "robot online and ejabberd connected.")
                this.startCall()
            }
        }
        // is accepting the call
        viewModel.callAccepting.observe(this) {
            // Accepting stops the ringtone at once. hideCallInfoPanel resets the flag once the
            // call connects.
            if (it) {
                this.stopPlayRingtone()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Counts granted entries. Access is granted only if the result is non-empty and every
        // requested permission came back granted. Example: three permissions with two granted
        // gives grantCount 2, which is not 3, so permissionsGranted is false. Either way the
        // status becomes CHECKED, and its observer decides whether to connect or hang up.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            val grantCount: Int = grantResults.sumOf {
                if (it == PackageManager.PERMISSION_GRANTED) {
                    1.toInt()
                } else {
                    0
                }
            }

            // A cancelled request gives empty arrays and is treated as denied.
            if (grantResults.isNotEmpty() && grantCount == permissions.size) {
                viewModel.permissionsGranted = true
                viewModel.setPermissionStatus(VideoCallPermissionStatusType.CHECKED)
            } else {
                viewModel.permissionsGranted = false
                viewModel.setPermissionStatus(VideoCallPermissionStatusType.CHECKED)
            }
        }
    }

    //region Required Permissions

    private fun checkRequiredPermissionsForVideoCall(check: Boolean) {

        // Classifies the camera, record-audio and write-storage permissions. It then either
        // reports all granted, asks the system, sends the user to app settings, or gives up with
        // status CHECKED. check=true marks the first pass from the NOT_CHECK observer; check=false
        // re-runs it after a request, from onStart.
        val tag = LogUtils.formatLogKey(TAG,  ::checkRequiredPermissionsForVideoCall.name)

        // 0: granted, 1: rationale should be shown, 2: no rationale to show.
        var cameraAccessPermissionRequestStatus: Int
        var recordAudioPermissionRequestStatus: Int
        var writeExternalStoragePermissionRequestStatus: Int

        var permissionsRequestSetting = 0

        if(check){
            // If need to check and request permission.
            permissionsRequestSetting = getPermissionRequestSettings()
            viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKING)
            val title = getString(R.string.message_checking_permissions)
            displayLoadingMessage(title)
            updatePermissionRequestSettings()
        }

        // 檢查攝影機權限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again, so status 2 covers both cases. Status 1
            // means the user denied once and may still be asked.
            cameraAccessPermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)){
                1
            }else
                2
        }else{
            cameraAccessPermissionRequestStatus = 0
        }

        // 檢查錄音權限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            recordAudioPermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
                1
            }else
                2

        }else{
            recordAudioPermissionRequestStatus = 0
        }

        // 檢查讀寫權限
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

            writeExternalStoragePermissionRequestStatus = if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                1
            }else
                2
        }else{
            writeExternalStoragePermissionRequestStatus = 0
        }

        Logger.d("$tag permission request status: $permissionsRequestSetting")
        Logger.d("$tag camera: $cameraAccessPermissionRequestStatus, record audio: $recordAudioPermissionRequestStatus, write external storage: $writeExternalStoragePermissionRequestStatus")

        // The sum is 0 only when all three statuses are 0, meaning every permission is granted.
        if(cameraAccessPermissionRequestStatus + recordAudioPermissionRequestStatus + writeExternalStoragePermissionRequestStatus == 0){
            viewModel.permissionsGranted = true

            viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKED)
        }else{

            // 某一項或多項權限不會顯示提示訊息。
            if (cameraAccessPermissionRequestStatus == 2 ||
                    recordAudioPermissionRequestStatus == 2 ||
                    writeExternalStoragePermissionRequestStatus == 2) {

                // 已經請求過權限。
                if(viewModel.permissionStatus.value!! == VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED){
                    // 回復檢查狀態。
                    viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.CHECKED)

                }else{
                    // 可以進行權限請求
                    if(permissionsRequestSetting == 0){

                        // A first-ever check (setting 0) with some status 2 requests every
                        // permission that is not granted. Example: camera 0, audio 1, storage 2
                        // requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE.
                        val requestPermissions = ArrayList<String>()

                        if(cameraAccessPermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.CAMERA)

                        if(recordAudioPermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.RECORD_AUDIO)

                        if(writeExternalStoragePermissionRequestStatus > 0)
                            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                        // The status becomes REQUESTED before the dialog opens.
                        // onRequestPermissionsResult later replaces it with CHECKED.
                        viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)
                        // Request permission
                        ActivityCompat.requestPermissions(this,
                                requestPermissions.toTypedArray(),
                                REQUEST_PERMISSIONS_REQUEST_CODE)
                    } else {
                        // Displays a snackbar that leads to the app settings.
                        Snackbar.make(
                                window.decorView, "Required permissions do not allow, you must allow manually.",
                                Snackbar.LENGTH_INDEFINITE
                        )
                                .setAction("GOT IT")
                                {
                                    // Tapping GOT IT sets REQUESTED and opens this app's system
                                    // settings page. When the user returns, onStart re-runs the
                                    // check. If any permission is still at status 2, the REQUESTED
                                    // branch above turns the status into CHECKED and leaves
                                    // permissionsGranted unchanged.
                                    viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)

                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri

                                    startActivity(intent)
                                }.apply {
                                    setActionTextColor(Color.parseColor("#ffffffff"))
                                }.show()
                    }
                }
            } else {
                // Every missing permission can still show a rationale (status 1), so the system
                // dialog is shown again whatever the stored setting says.
                val requestPermissions = ArrayList<String>()

                if(cameraAccessPermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.CAMERA)

                if(recordAudioPermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.RECORD_AUDIO)

                if(writeExternalStoragePermissionRequestStatus > 0)
                    requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                viewModel.setPermissionStatus(VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED)
                // Request permission
                ActivityCompat.requestPermissions(this,
                        requestPermissions.toTypedArray(),
                        REQUEST_PERMISSIONS_REQUEST_CODE)
            }
        }
    }

    //endregion Required Permissions

    private fun setupPipMode() {
        // Does nothing when already in PiP or below API 26. The aspect ratio comes from the remote
        // surface once a camera frame has arrived, and from the real screen size otherwise.
        // Example: a 1280×720 surface gives 16:9. PictureInPictureParams accepts only ratios
        // between about 1:2.39 and 2.39:1, and enterPictureInPictureMode throws outside that
        // range.
        if (!viewModel.isInPipMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (this.cameraFrameAvailable) {
                val ratio = Rational(findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width, findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).height)

                val pipParams = PictureInPictureParams.Builder().setAspectRatio(ratio).build()

                enterPictureInPictureMode(pipParams)
            } else {
                val displayMetrics = DisplayMetrics()
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.getRealMetrics(displayMetrics)
                val ratio = Rational(displayMetrics.widthPixels, displayMetrics.heightPixels)

                val pipParams = PictureInPictureParams.Builder().setAspectRatio(ratio).build()

                enterPictureInPictureMode(pipParams)
            }
        }
    }

    //region RingToneService
    private fun playRingtone(resId: Int) {
        (getSystemService(Context.AUDIO_SERVICE) as? AudioManager).run {
            // Without an AudioManager no ringtone is played.
            if (this == null) {
                Logger.e(TAG, ::playRingtone.name, "get audio manager service fail.")
                return
            }
            Logger.d(TAG, ::playRingtone.name, "ringer mode: ${this.ringerMode}")

            // Silent and vibrate ringer modes skip the ringtone; only RINGER_MODE_NORMAL plays it.
            when (this.ringerMode) {
                AudioManager.RINGER_MODE_SILENT,
                AudioManager.RINGER_MODE_VIBRATE -> {
                    Logger.e(TAG, ::playRingtone.name, "get audio manager service fail.")
                    return
                }
                AudioManager.RINGER_MODE_NORMAL -> Unit
            }

            // A new preparation starts only from the idle state, so a second RINGING event while
            // the ringtone is playing is ignored.
            if (!this@VideoCallActivity.prepared && !this@VideoCallActivity.playing) {
                val assets = resources.openRawResourceFd(resId) ?: return

                mediaPlayer.apply {
                    // The descriptor can be closed right after setDataSource returns, because the
                    // player keeps its own reference to the data.
                    setDataSource(assets.fileDescriptor, assets.startOffset, assets.declaredLength)
                    assets.close()

                    // Playback starts in the OnPreparedListener.
                    prepareAsync()
                }

            }
        }
    }

    private fun stopPlayRingtone() {

        val tag = LogUtils.formatLogKey(TAG, ::stopPlayRingtone.name)

        // Stops, resets and releases the player only when playing is true. Failures are logged,
        // not thrown.
        if (this.playing) {
            Logger.d("$tag stop media player.")
            try {
                mediaPlayer.stop()
                mediaPlayer.reset()
                playing = false
                prepared = false
                mediaPlayer.release()
            } catch (e: Exception) {
                Logger.e("$tag stop media player fail. error: ${e.message}")
            }
        }
    }
    //endregion RingToneService

    // 檢查機器人上線狀態。
    private fun waitForCall() {

        Logger.d("${LogUtils.formatLogKey(TAG,  ::waitForCall.name)} check robot online status")
        // The result arrives through viewModel.robotOnlineStatus, which observeViewModel watches.
        viewModel.refreshRobotOnlineStatus()
    }

    // 準備視訊通話服務。
    private fun startCall(): Job = launch(Dispatchers.Main) {

        val tag = LogUtils.formatLogKey(TAG,  ::startCall.name)

        // Builds the camera and, while the status is WAIT_FOR_INCOMING_CALL, the peer connection.
        // For a received call the service is then told that the user is ready to accept a call.
        createVideoCapturer()

        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            // 發送已準備要與視訊中心通話
            Logger.d("$tag try to send user ready for accept call status to service.")
            viewModel.updateUserVideoCallReadyStatus(CallReason.STATUS_USER_READY_FOR_ACCEPT_A_CALL, "")
        }
    }

    // 響鈴
    // TODO 改為使用鬧鐘聲音。
    private fun callRinging() = launch(Dispatchers.Main) {
        // Only received calls reconfigure the answer button: its START constraint is cleared and
        // its horizontal bias set to 0, then it is shown in green. Outgoing calls keep the layout
        // as it is.
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            //答按鈕改成接聽鈕
            val constraintSet = ConstraintSet()
            constraintSet.clone(findViewById<ConstraintLayout>(R.id.videocall_loading_panel))
            constraintSet.clear(R.id.videocall_loading_answer_image, ConstraintSet.START)
            constraintSet.setHorizontalBias(R.id.videocall_loading_answer_image,0f)
            constraintSet.applyTo(findViewById(R.id.videocall_loading_panel))
            findViewById<ImageView>(R.id.videocall_loading_answer_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_loading_answer_image).setBackgroundResource(R.drawable.bg_circle_green_no_border)

        }
    }

    // Local hangup, guarded so it runs once and never after a remote hangup. While RINGING it
    // sends a cancel. Otherwise a received call reports not-ready to the service with the reason
    // "xmpp" when not authenticated, "peer" when the peer connection is not created, or "reject"
    // when both are up. close() follows 2000 ms later on the main scope, and onDestroy's cancel()
    // drops it if the activity is destroyed first.
    fun hangupCall()
    {
        val tag: String = LogUtils.formatLogKey("VideoCallActivity", "hangupCall")
        if(viewModel.isRemoteHangup) return
        if(viewModel.isLocalHangup) return

        Logger.d("$tag local hangup.")
        viewModel.isLocalHangup = true
        stopPlayRingtone()

        if(viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING)
        {
            sendCancel()
            launch{
                delay(2000)
                close()
            }

            return
        }

        // Not-ready reasons are reported only for received calls. An outgoing call that never rang
        // only gets the delayed close.
        if(viewModel.xmppConnectionState != VideoCallViewModel.XmppConnectionState.AUTHENTICATED)
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(CallReason.STATUS_USER_NOT_READY_FOR_ACCEPT_A_CALL, "xmpp")
            }
        }
        else if(viewModel.peerConnectionState != VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED)
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(CallReason.STATUS_USER_NOT_READY_FOR_ACCEPT_A_CALL, "peer")
            }
        }
        else
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(CallReason.STATUS_USER_NOT_READY_FOR_ACCEPT_A_CALL, "reject")
            }
        }

        launch{
            delay(2000)
            close()
        }
    }

    // Answering needs an authenticated XMPP session and a created peer connection; before that the
    // tap is only logged. A set answering flag or any hangup flag also blocks it. Setting the
    // stored invite SDP as remote description leads to onPeerConnectionRemoteDescription, which
    // creates the answer.
    private fun acceptCall()
    {
        val tag: String = LogUtils.formatLogKey("VideoCallActivity", "acceptCall")
        if(viewModel.xmppConnectionState != VideoCallViewModel.XmppConnectionState.AUTHENTICATED ||
           viewModel.peerConnectionState != VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED)
        {
            Logger.d("$tag wait for peer connection created.")
            return
        }

        if(viewModel.isAnswering) return
        if(viewModel.isLocalHangup) return
        if(viewModel.isRemoteHangup) return
        if(viewModel.isSystemHangup) return
        viewModel.isAnswering = true
        stopPlayRingtone()
        cancelCallConnectionTimeoutJob()

        Logger.d("$tag set remote SDP.")
        viewModel.peerConnection?.setRemoteDescription(viewModel.remoteSdpStr)
        viewModel.setCallAccepting(true)
    }

    // Shows the elder's name. If the profile image filename is not blank and a file named after it
    // without extension exists in the local elder folder, Glide loads it cropped to a circle.
    private fun displayCallerInfo() = launch(Dispatchers.Main)
    {
        // Display name.
        val loadingNameTextView: TextView = findViewById<TextView>(R.id.videocall_loading_name_text)
        loadingNameTextView.text = viewModel.elderUserName

        // Display profile image.
        if(viewModel.elderProfileImageFilename.isNotBlank())
        {
            val elderDirPath: String = DsmnUtility.getLocalElderDirPath(this@VideoCallActivity, viewModel.elderUserId)
            val filenameNoExt: String = DsmnUtility.getFileNameNoExt(viewModel.elderProfileImageFilename)
            val elderImagePath = "$elderDirPath${File.separator}$filenameNoExt"
            val file = File(elderImagePath)
            if(file.exists())
            {
                GlideApp.with(this@VideoCallActivity)
                    .load(file)
                    .circleCrop()
                    .into(findViewById<ImageView>(R.id.videocall_loading_profile_image))
            }
        }
    }

    // Black is used for progress captions and red, in displayStatusErrorMessage, for failures.
    // Both write the same loading text view on the main thread.
    private fun displayLoadingMessage(message: String) = launch(Dispatchers.Main)
    {
        findViewById<TextView>(R.id.videocall_loading_text).text = message
        findViewById<TextView>(R.id.videocall_loading_text).setTextColor(Color.BLACK)
    }

    private fun displayStatusErrorMessage(message: String) = launch(Dispatchers.Main)
    {
        findViewById<TextView>(R.id.videocall_loading_text).text = message
        findViewById<TextView>(R.id.videocall_loading_text).setTextColor(Color.RED)
    }

    // Also resets callAccepting, so the accepting state ends when the panel goes away.
    private fun hideCallInfoPanel() = launch(Dispatchers.Main)
    {
        viewModel.setCallAccepting(false)
        val callInfoLayout = findViewById<ConstraintLayout>(R.id.videocall_loading_panel)
        callInfoLayout.visibility = View.GONE
    }

    // The feeds can only be swapped during a connected call.
    private fun swapSurface()
    {
        if(viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED)
        {
            // ignore.
            return
        }

        if(viewModel.isSwappedFeeds == true)
        {
            setSwappedFeeds(false)
        }
        else
        {
            setSwappedFeeds(true)
        }
    }

    // Runs on Main so the auto-hide job, which runs on Dispatchers.Default, can call it. Nothing
    // happens before CONNECTED or while a monitor line is being edited. Showing the controls
    // starts a 3.5 s auto-hide job; hiding them cancels it and restores immersive mode.
    private fun toggleControls(): Job = launch(Dispatchers.Main) {
        if (viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            return@launch
        }

        // controls are only toggled while the monitor line mode is off
        if (viewModel.setupMonitorLineMode.value != 0) {
            return@launch
        }

        if (viewModel.showCallControls) {
            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.videocall_motor_controls_panel).visibility = View.GONE

            viewModel.showCallControls = false
            cancelAutoHideControlsJob()

            hideSystemUI()
        } else {
            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.videocall_motor_controls_panel).visibility = View.VISIBLE

            viewModel.showCallControls = true
            createAutoHideControlsJob()
        }
    }

    // Cancel-then-create restarts the 3.5 s timer, because createAutoHideControlsJob returns early
    // while a job is still active.
    private fun switchCamera() {
        cancelAutoHideControlsJob()
        viewModel.peerConnection?.switchCamera()
        createAutoHideControlsJob()
    }

    private fun toggleMic() {
        cancelAutoHideControlsJob()
        viewModel.peerConnection?.toggleLocalAudio()
        createAutoHideControlsJob()
    }

    // From speaker, it switches to the last BLUETOOTH or WIRED_HEADSET entry in audioDevices, or
    // stays on speaker if there is none. From BLUETOOTH or EARPIECE it switches to speaker. From
    // WIRED_HEADSET nothing changes. Example: devices [SPEAKER_PHONE, WIRED_HEADSET, BLUETOOTH]
    // select BLUETOOTH.
    private fun toggleAudioOutput() {
        cancelAutoHideControlsJob()
        if (appRTCAudioManagerStarted) {
            if (appRTCAudioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                //select bluetooth or wired headset
                var newAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                for (audioDevice in appRTCAudioManager.audioDevices) {
                    if (audioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH) {
                        newAudioDevice = AppRTCAudioManager.AudioDevice.BLUETOOTH
                    } else if (audioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET) {
                        newAudioDevice = AppRTCAudioManager.AudioDevice.WIRED_HEADSET
                    }
                }
                if (newAudioDevice != AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                    appRTCAudioManager.selectAudioDevice(newAudioDevice)
                }

                // select speaker
            } else if (appRTCAudioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH
                || appRTCAudioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.EARPIECE) {

                appRTCAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
            }
        }
        createAutoHideControlsJob()
    }

    // Both factories get this activity as their payload receiver, and the activity observes
    // connection events. onXmppConnectionClosed removes all three again after a hangup.
    private fun setupXmppConnector() {
        viewModel.xmppPeerFactory = XmppPeerFactory(this)
        viewModel.xmppCommandFactory = XmppCommandFactory(this)

        XmppConnector.getInstance()?.addFactory(viewModel.xmppPeerFactory!!)
        XmppConnector.getInstance()?.addFactory(viewModel.xmppCommandFactory!!)

        XmppConnector.getInstance()?.addEventObserver(this)
    }

    // Works only from NOT_CONNECT. The state becomes CONNECTING before connect(), so a second
    // CONNECT_VIDEO_CALL_SERVER event is refused and logged. The resource name passed to initSetup
    // is fixed.
    private fun connectXmppServer() {
        val functionKey = LogUtils.formatLogKey("VideoCallActivity", "connectXmppServer")

        // check if isn't connecting to/connected xmpp server.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.NOT_CONNECT) {
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.CONNECTING

            Logger.d("$functionKey ejabberd virtual host: ${viewModel.ejbVirtualHost}.")
            Logger.d("$functionKey ejabberd host: ${viewModel.ejbServer}.")
            Logger.d("$functionKey ejabberd port: ${viewModel.ejbPort}.")

            XmppConnector.getInstance()?.initSetup(
                viewModel.ejbVirtualHost,
                viewModel.ejbServer,
                viewModel.ejbPort,
                "android-dinsowmini")

            if (XmppConnector.getInstance() != null) {
                Logger.d("$functionKey try to connect to server.")
                XmppConnector.getInstance()!!.connect()
            } else {
                Logger.e("$functionKey xmpp connector object is null.")
            }
        } else {
            Logger.e("$functionKey already connect to xmpp server.")
        }
    }

    /*
    Disconnect from remote resources and dispose of local resources.
    <p>
    send bye, then
    close peer connection, or else
    close xmpp connection
    </p>
    */
    fun close() {
        // The bye is sent only for a local hangup on an authenticated session. Then exactly one
        // path runs: close the peer connection if one was ever created, whose closed callback then
        // closes XMPP; otherwise close a connected XMPP session; otherwise call
        // onXmppConnectionClosed directly to release resources.
        val functionKey = LogUtils.formatLogKey("VideoCallActivity", "close")
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            if (viewModel.isLocalHangup) {
                Logger.d("$functionKey send bye.")
                sendBye()
            }
        }

        if (viewModel.peerConnectionState != VideoCallViewModel.PeerConnectionState.NOT_CREATE) {
            Logger.d("$functionKey close peer connection.")
            viewModel.peerConnection?.close()
        } else if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.CONNECTED
            || viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {

            Logger.d("$functionKey close xmpp connection.")
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTING
            XmppConnector.getInstance()?.close()
        } else {
            onXmppConnectionClosed()
        }
    }

    // Final teardown, run on Main. All four jobs are cancelled and the audio manager stopped. The
    // sinks are detached before the renderers are released, and the XmppConnector singleton is
    // cleared.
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
        remoteVideoSink.setTarget(null)

        Logger.d("$logKey stop local surface rendering.")
        localVideoSink.setTarget(null)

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

        // The final status finishes the activity through the callStatus observer: END after a
        // connected call, REJECTED for one that never connected.
        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.END)
        } else {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.REJECTED)
        }
    }

    internal fun createVideoCapturer() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "createVideoCapturer")

        // Camera callbacks come from the capturer. Recovery that touches the UI or the call is
        // posted to Main, while cameraFrameAvailable simply follows first frame, freeze and close.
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
                // A freeze while waiting, ringing or connected runs the activity's onCameraFreezed
                // recovery on Main. In any other state it is only logged.
                cameraFrameAvailable = false
                if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL ||
                    viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING ||
                    viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
                    launch(Dispatchers.Main) {
                        this@VideoCallActivity.onCameraFreezed(logKey)
                    }
                }
            }

            override fun onFirstFrameAvailable() {
                Logger.d("[CameraEventsHandler::onFirstFrameAvailable] Camera first frame available.")
                cameraFrameAvailable = true
                if (rtcCameraReCreated) {
                    rtcCameraReCreated = false
                    Logger.d("[CameraEventsHandler::onFirstFrameAvailable] re-create video capture.")
                    launch(Dispatchers.Main) {
                        this@VideoCallActivity.onFirstFrameAvailable()
                    }
                }
            }

            override fun onCameraClosed() {
                Logger.d("[CameraEventsHandler::onCameraClosed] Camera closed.")
                cameraFrameAvailable = false
            }
        }

        // The peer connection is set up with this capturer only while the status is
        // WAIT_FOR_INCOMING_CALL, and !! throws if no capturer was created. For an outgoing call,
        // makeCall follows 1 s later.
        rtcCamera = RTCCamera.createVideoCapturer(applicationContext, cameraEventsHandler)

        Logger.d("${logKey} camera api version: ${rtcCamera?.cameraApiVersion}")
        Logger.d("${logKey} device name: ${rtcCamera?.deviceName}")
        Logger.d("${logKey} is front facing: ${rtcCamera?.isFrontFacing}")

        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL) {
            viewModel.peerConnection?.setupPeerConnection(rtcCamera?.videoCapturer!!, localVideoSink, remoteVideoSink)
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                launch {
                    delay(1000L)
                    makeCall()
                }
            }
        }
    }

    // Swapping sends the camera to the large remote surface and the remote video to the small one.
    // Whichever surface shows the local camera is mirrored: unswapped mirrors the local surface,
    // swapped mirrors the remote one.
    private fun setSwappedFeeds(isSwappedFeeds: Boolean): Job = launch(Dispatchers.Main) {
        viewModel.isSwappedFeeds = isSwappedFeeds
        if (isSwappedFeeds) {
            localVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface))
            remoteVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface))
        } else {
            localVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface))
            remoteVideoSink.setTarget(findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface))
        }

        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setMirror(!isSwappedFeeds)
        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setMirror(isSwappedFeeds)

        viewModel.mustSetSwappedFeeds = false
    }

    private fun createAutoCloseJob() {
        // An existing job is only replaced once it has finished and no hangup has happened
        if (viewModel.autoCloseJob != null) {
            if (viewModel.autoCloseJob?.isActive != false) return
            if (viewModel.isSystemHangup) return
            if (viewModel.isRemoteHangup) return
            if (viewModel.isLocalHangup) return
        }
        Logger.d("[VideoCallActivity::createAutoCloseJob] create auto close job.")
        // With no job stored, a new one is created without checking the hangup flags. The job runs
        // on Dispatchers.Default: after 30 s it stops XMPP reconnection if the session is
        // DISCONNECTED, marks a system hangup so the close chain ends in releaseResources, and
        // calls close().
        viewModel.autoCloseJob = launch(Dispatchers.Default) {
            delay(AUTO_CLOSE_TIMEOUT)
            Logger.d("[VideoCallActivity::autoCloseJob] system close")
            if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.DISCONNECTED) {
                XmppConnector.getInstance()?.stopReconnect()
            }
            viewModel.isSystemHangup = true
            close()
        }
    }

    private fun cancelAutoCloseJob() {
        // The reference is cleared only if the job was still active. A finished job stays stored,
        // and createAutoCloseJob then checks the hangup flags before replacing it.
        if (viewModel.autoCloseJob != null && viewModel.autoCloseJob!!.isActive) {
            Logger.d("[VideoCallActivity::cancelAutoCloseJob] cancel auto close connection job.")
            viewModel.autoCloseJob!!.cancel()
            viewModel.autoCloseJob = null
        }
    }

    private fun createCallConnectionTimeoutJob() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "createCallConnectionTimeoutJob")

        // Only one timeout job may run at a time.
        if (viewModel.callConnectionTimeoutJob != null && viewModel.callConnectionTimeoutJob!!.isActive) {
            return
        }

        Logger.d("$logKey create connection timeout job.")

        // callConnectionTimeout runs on Dispatchers.Default. acceptCall, onPeerConnectionConnected
        // and releaseResources cancel it.
        viewModel.callConnectionTimeoutJob = launch(Dispatchers.Default) {
            callConnectionTimeout(logKey)
        }
    }

    private fun cancelCallConnectionTimeoutJob() {
        if (viewModel.callConnectionTimeoutJob != null && viewModel.callConnectionTimeoutJob!!.isActive) {
            Logger.d("[VideoCallActivity::cancelCallConnectionTimeoutJob] cancel connection timeout job.")
            viewModel.callConnectionTimeoutJob!!.cancel()
            viewModel.callConnectionTimeoutJob = null
        }
    }

    private fun createAutoHideControlsJob() {
        if (viewModel.autoHideControlsJob != null && viewModel.autoHideControlsJob!!.isActive) {
            return
        }

        // Hide the call controls after a short delay if they are still shown.
        viewModel.autoHideControlsJob = launch(Dispatchers.Default) {
            // Waits VIDEO_CALL_AUTO_HIDE_CONTROLS_MS, which is 3500 ms. The showCallControls check
            // skips the toggle if the user has already hidden the controls.
            delay(VIDEO_CALL_AUTO_HIDE_CONTROLS_MS)

            if (viewModel.showCallControls) {
                toggleControls()
            }
        }
    }

    private fun cancelAutoHideControlsJob() {
        if (viewModel.autoHideControlsJob != null && viewModel.autoHideControlsJob!!.isActive) {
            viewModel.autoHideControlsJob!!.cancel()
            viewModel.autoHideControlsJob = null
        }
    }

    // The reconnecting banner and the 30 s auto-close job go together: showing the banner starts
    // the job and hiding it cancels the job. Lost and regained XMPP and peer links call this.
    private fun displayReconnecting(show: Boolean) {
        if (show) {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.videocall_reconnect_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.videocall_reconnect_text).bringToFront()
            }

            createAutoCloseJob()
        } else {
            launch(Dispatchers.Main) {
                findViewById<TextView>(R.id.videocall_reconnect_text).visibility = View.GONE
            }

            cancelAutoCloseJob()
        }
    }

    // The payload is addressed to the remote party: the callee for an outgoing call and the caller
    // for a received one. setCancel gets the remote party first and the local party second.
    private fun sendCancel() {
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            payload.setCancel(viewModel.callee, viewModel.caller, "")
        } else {
            payload.setCancel(viewModel.caller, viewModel.callee, "")
        }

        XmppConnector.getInstance()?.send(payload)
    }

    // An offer becomes an invite carrying the SDP, the videoCallMode and a JSON description of the
    // local user built from dbUser, which must be loaded or !! throws. Gson writes only fields
    // marked @Expose. An answer becomes an OK with the SDP. Both go to the remote party.
    private fun sendSessionDescription(
        sdp: String,
        offer: Boolean
    ) {
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        if (offer) {
            val sender = PushSender()
            sender.deviceType = "android"
            sender.userId = viewModel.dbUser!!.userId
            sender.userType = viewModel.dbUser!!.userType
            sender.profileImageUrl = viewModel.dbUser!!.getCurrentProfileImageUrl()
            sender.userName = viewModel.dbUser!!.getUserDetail().getName()
            sender.sendDt = DsmnUtility.formatDateAsISO8601(Date())

            val info = DsmnVideoCallInfo()
            info.sender = sender

            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            payload.setInvite(
                viewModel.callee,
                viewModel.caller,
                sdp,
                gson.toJson(info),
                viewModel.videoCallMode
            )
        } else {
            payload.setOk(viewModel.caller, viewModel.callee, sdp, "")
        }

        XmppConnector.getInstance()?.send(payload)
    }

    private fun sendIceCandidate(candidate: String) {
        val payload = if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            XmppPeerPayload(viewModel.caller, viewModel.callId)
        }

        // Unlike cancel and bye, candidate options always list caller then callee, whatever the
        // call direction.
        payload.setOptions(viewModel.caller, viewModel.callee, candidate, "")

        XmppConnector.getInstance()?.send(payload)
    }

    // The candidates arrive as one JSON array string, built in sendLocalIceCandidateRemovals.
    private fun sendIceCandidateRemoved(candidateStrs: String) {
        val xmppPeerPayload: XmppPeerPayload
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload = XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            xmppPeerPayload = XmppPeerPayload(viewModel.caller, viewModel.callId)
        }
        xmppPeerPayload.setOptionsRemoved(viewModel.caller, viewModel.callee, candidateStrs, "")
        XmppConnector.getInstance()?.send(xmppPeerPayload)
    }

    private fun sendBye() {
        val xmppPeerPayload: XmppPeerPayload
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload = XmppPeerPayload(viewModel.callee, viewModel.callId)
        } else {
            xmppPeerPayload = XmppPeerPayload(viewModel.caller, viewModel.callId)
        }
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            xmppPeerPayload.setBye(viewModel.callee, viewModel.caller, "")
        } else {
            xmppPeerPayload.setBye(viewModel.caller, viewModel.callee, "")
        }
        XmppConnector.getInstance()?.send(xmppPeerPayload)
    }


    // Sends a pitch-down pad command to the remote party only while XMPP is authenticated.
    // Otherwise the tap just restarts the auto-hide timer.
    private fun moveVerticalMotorDown() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, XmppCommandPayload.kXmppPadPitchDown)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, XmppCommandPayload.kXmppPadPitchDown)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    // Same as the pitch-down command, with the pitch-up type.
    private fun moveVerticalMotorUp() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, XmppCommandPayload.kXmppPadPitchUp)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, XmppCommandPayload.kXmppPadPitchUp)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    // Same pattern with type 3, which onXmppPayloadEvent logs as left.
    private fun moveHorizontalMotorLeft() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 3)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 3)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    // Same pattern with type 4, which onXmppPayloadEvent logs as right.
    private fun moveHorizontalMotorRight() {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppCommandPayload: XmppCommandPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppCommandPayload = XmppCommandPayload(viewModel.callee, 4)
            } else {
                xmppCommandPayload = XmppCommandPayload(viewModel.caller, 4)
            }
            XmppConnector.getInstance()?.send(xmppCommandPayload)
        }

        createAutoHideControlsJob()
    }

    // Sends a move-head request of the given type to the remote party, under the same
    // authentication check as the pad commands. displayOldLineSetting uses
    // TYPE_SETUP_LINE_POSITION before showing a saved line.
    private fun moveHeadToPosition(moveType: Int) {
        cancelAutoHideControlsJob()

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            val xmppMoveHeadPayload: XmppMoveHeadPayload
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                xmppMoveHeadPayload = XmppMoveHeadPayload(viewModel.callee, moveType)
            } else {
                xmppMoveHeadPayload = XmppMoveHeadPayload(viewModel.caller, moveType)
            }
            XmppConnector.getInstance()?.send(xmppMoveHeadPayload)
        }

        createAutoHideControlsJob()
    }

    // A first connection logs in, and onXmppConnectionAuthenticated continues from there. A
    // reconnect is treated as already authenticated, and the reconnecting banner and auto-close
    // job are cleared only if the peer connection is still CONNECTED.
    override fun onXmppConnectionConnected(reconnected: Boolean) {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onXmppConnectionConnected")
        Logger.d(logKey + " re-connect: $reconnected")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.CONNECTED

        if (!reconnected) {
            Logger.d(logKey + " try login to xmpp.")
            XmppConnector.getInstance()?.login(viewModel.userEjbUserId, viewModel.userEjbUserPwd)
        } else {
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.AUTHENTICATED
            if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTED) {
                displayReconnecting(false)
            }
        }
    }

    // After a local or remote hangup, the factories and observer are detached, stored SDPs and
    // call flags cleared, and resources released. After a system hangup only the resources are
    // released. Any other close is a lost link during the call: the banner shows and the 30 s
    // auto-close job starts.
    override fun onXmppConnectionClosed() {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "onXmppConnectionClosed")
        Logger.d(logKey + " xmpp connection closed.")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTED

        if (viewModel.isLocalHangup || viewModel.isRemoteHangup) {
            if (viewModel.xmppPeerFactory != null) {
                Logger.d(logKey + " remove xmpp peer factory.")
                XmppConnector.getInstance()?.removeFactory(viewModel.xmppPeerFactory!!)
                viewModel.xmppPeerFactory = null
            }
            if (viewModel.xmppCommandFactory != null) {
                Logger.d(logKey + " remove xmpp command factory.")
                XmppConnector.getInstance()?.removeFactory(viewModel.xmppCommandFactory!!)
                viewModel.xmppCommandFactory = null
            }

            XmppConnector.getInstance()?.removeEventObserver(this@VideoCallActivity)

            viewModel.localSdpStr = ""
            viewModel.remoteSdpStr = ""
            viewModel.remoteCallInfo = ""
            viewModel.isCalling = false
            viewModel.isAnswering = false

            releaseResources()
        } else if (viewModel.isSystemHangup) {
            releaseResources()
        } else {
            // Connection lost during an active call: wait for the reconnect
            displayReconnecting(true)
        }
    }

    // Only the first authentication moves CONNECT_VIDEO_CALL_SERVER on to WAIT_FOR_INCOMING_CALL.
    // Later ones keep the current status.
    override fun onXmppConnectionAuthenticated() {
        Logger.d(LogUtils.formatLogKey(TAG, "onXmppConnectionAuthenticated") +
                " xmpp connection authenticated.")
        viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.AUTHENTICATED

        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.CONNECT_VIDEO_CALL_SERVER) {
            viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.WAIT_FOR_INCOMING_CALL)
        }
    }

    // A failed reconnect ends the call as a system hangup, so onXmppConnectionClosed releases
    // resources without the hangup cleanup.
    override fun onXmppConnectionReconnectFailed(e: Exception?) {
        Logger.e("${LogUtils.formatLogKey(TAG, "onXmppConnectionReconnectFailed")} xmpp re-connect fail, error: ${e?.message ?: ""}")
        viewModel.isSystemHangup = true
        close()
    }

    override fun onXmppPayloadEvent(payload: XmppPayload) {
        val logKey = LogUtils.formatLogKey(TAG, "onXmppPayloadEvent")
        when (payload) {
            is XmppPeerPayload -> {
                when (payload.peerType) {
                    XmppPeerPayload.kXmppPeerInit -> {
                        Logger.d("$logKey peer type: kXmppPeerInit")
                    }
                    XmppPeerPayload.kXmppPeerInvite -> {
                        Logger.d("$logKey peer type: kXmppPeerInvite, sdp: ${payload.sdp}, info: ${payload.info}")
                        // An invite needs this user's ID and virtual host. viewModel.caller is set
                        // to whichever end is not this user, so later payloads are addressed to
                        // the remote party. Example: own ID "u" and host "h" with payload caller
                        // "u@h" swaps the pair, so viewModel.caller becomes the payload's callee.
                        if (viewModel.userEjbUserId.isNotBlank() && viewModel.ejbVirtualHost.isNotBlank()) {
                            val xmppPayloadCaller = payload.getCaller()
                            val xmppPayloadCallee = payload.getCallee()
                            viewModel.callId = payload.getCallId()
                            val userEjbUserId = "${viewModel.userEjbUserId}@${viewModel.ejbVirtualHost}"
                            Logger.d("$logKey payload caller: $xmppPayloadCaller, payload callee: $xmppPayloadCallee, user ejb user id: $userEjbUserId")
                            if (xmppPayloadCaller == userEjbUserId) {
                                viewModel.caller = xmppPayloadCallee
                                viewModel.callee = xmppPayloadCaller
                            } else {
                                viewModel.caller = xmppPayloadCaller
                                viewModel.callee = xmppPayloadCallee
                            }
                            viewModel.remoteSdpStr = payload.sdp
                            viewModel.remoteCallInfo = payload.info
                            Logger.d("$logKey call id: ${viewModel.callId}, caller: ${viewModel.caller}, callee: ${viewModel.callee}")

                            // RINGING is set here only if the peer connection already exists.
                            // Otherwise onPeerConnectionCreated sets it once caller, callee and
                            // callId are all known.
                            if (viewModel.peerConnection != null && viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED) {
                                Logger.d("$logKey incoming call.")
                                viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.RINGING)
                            } else {
                                Logger.d("$logKey wait for peer connection created.")
                            }
                        }
                    }
                    XmppPeerPayload.kXmppPeerTrying -> {
                        Logger.d("$logKey peer type: kXmppPeerTrying")
                    }
                    XmppPeerPayload.kXmppPeerRinging -> {
                        Logger.d("$logKey peer type: kXmppPeerRinging")
                    }
                    XmppPeerPayload.kXmppPeerBye -> {
                        Logger.d("$logKey peer type: kXmppPeerBye.")
                        // A bye that arrives after a local hangup is ignored, since close() is
                        // already under way.
                        if (!viewModel.isLocalHangup) {
                            viewModel.isRemoteHangup = true
                            Logger.d("$logKey remote hangup.")
                            close()
                        }
                    }
                    XmppPeerPayload.kXmppPeerOk -> {
                        Logger.d("$logKey peer type: kXmppPeerOk, sdp: ${payload.sdp}, info: ${payload.info}")
                        // An OK answers this side's invite, and its SDP is applied as the remote
                        // description. The swapped caller and callee are only logged.
                        val caller = payload.getCallee()
                        val callee = payload.getCaller()
                        Logger.d("$logKey call id: ${payload.getCallId()}, caller: $caller, callee: $callee")
                        viewModel.peerConnection?.setRemoteDescription(payload.sdp)
                    }
                    XmppPeerPayload.kXmppPeerOptions -> {
                        Logger.d("$logKey peer type: kXmppPeerOptions")
                        Logger.d("$logKey candidate: ${payload.candidate}")
                        viewModel.peerConnection?.addRemoteIceCandidate(payload.candidate)
                    }
                    XmppPeerPayload.kXmppPeerOptionsRemoved -> {
                        Logger.d("$logKey peer type: kXmppPeerOptionsRemoved")
                        Logger.d("$logKey candidates: ${payload.candidate}")
                        try {
                            // The candidates arrive as a JSON array of strings. An empty array is
                            // skipped, and a string that does not parse is dropped without a log.
                            val candidateStrs = JSONArray(payload.candidate)
                            if (candidateStrs.length() > 0) {
                                val candidates = mutableListOf<String>()
                                for (i in 0 until candidateStrs.length()) {
                                    val candidateStr = candidateStrs.getString(i)
                                    candidates.add(candidateStr)
                                }
                                viewModel.peerConnection?.removeRemoteIceCandidates(candidates.toTypedArray())
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    XmppPeerPayload.kXmppPeerCancel -> {
                        Logger.d("$logKey peer type: kXmppPeerCancel")
                        // A cancel only changes the caption, and only while RINGING. It does not
                        // end the call by itself.
                        if (viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING) {
                            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
                                val message = getString(R.string.message_call_is_rejected_by_caller)
                                displayStatusErrorMessage(message)
                            } else {
                                val message = getString(R.string.message_call_is_rejected_by_callee)
                                displayStatusErrorMessage(message)
                            }
                        }
                    }
                    XmppPeerPayload.kXmppPeerAck -> {
                        Logger.d("$logKey peer type: kXmppPeerAck")
                    }
                    else -> {}
                }
            }
            is XmppCommandPayload -> {
                // Pad commands from the peer are only logged.
                when (payload.type) {
                    3 -> {
                        Logger.d("$logKey pad type: left.")
                    }
                    XmppCommandPayload.kXmppPadPitchUp -> {
                        Logger.d("$logKey pad type: up.")
                    }
                    4 -> {
                        Logger.d("$logKey pad type: right.")
                    }
                    XmppCommandPayload.kXmppPadPitchDown -> {
                        Logger.d("$logKey pad type: down.")
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    override fun sendOfferSdp(sdpStr: String) {
        sendSessionDescription(sdpStr, true)
    }

    override fun sendAnswerSdp(sdpStr: String) {
        sendSessionDescription(sdpStr, false)
    }

    override fun sendLocalIceCandidate(candidateStr: String) {
        sendIceCandidate(candidateStr)
    }

    // The candidates are packed into one JSON array string and sent only while authenticated.
    // Otherwise the removal is logged and dropped.
    override fun sendLocalIceCandidateRemovals(candidateStrs: Array<out String>) {
        val logKey = LogUtils.formatLogKey(TAG, "sendLocalIceCandidateRemovals")
        val candidates = JSONArray()
        for (candidateStr in candidateStrs) {
            candidates.put(candidateStr)
        }
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            sendIceCandidateRemoved(candidates.toString())
        } else {
            Logger.e("$logKey xmpp not connected.")
        }
    }

    // CREATED marks an initialised peer connection. CONNECTION_CREATED comes later, in
    // onPeerConnectionCreated.
    override fun onPeerConnectionInitialized() {
        Logger.d("${LogUtils.formatLogKey(TAG, "onPeerConnectionInitialized")} peer initialized.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CREATED
    }

    override fun onPeerConnectionFactoryCreated() {
        Logger.d("${LogUtils.formatLogKey(TAG, "onPeerConnectionFactoryCreated")} peer factory created.")
    }

    /**
     * RTCPeerConnection events
     */

    override fun onPeerConnectionCreated() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionCreated")
        Logger.d("$logKey peer connection created.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED

        // Acts only once the call identity is known. An outgoing call with isCalling set creates
        // the offer. An incoming call creates the answer if the user has already accepted, and
        // otherwise goes to RINGING.
        if (
            viewModel.caller.isNotBlank()
            && viewModel.callee.isNotBlank()
            && viewModel.callId.isNotBlank()
        ) {
            // call
            if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
                if (viewModel.isCalling) {
                    Logger.d("$logKey create OFFER sdp.")
                    viewModel.peerConnection?.call()
                }
            }

            // answer
            else {
                if (viewModel.isAnswering) {
                    Logger.d("$logKey create ANSWER sdp.")
                    viewModel.peerConnection?.answer()
                } else {
                    Logger.d("$logKey incoming call.")
                    viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.RINGING)
                }
            }
        }
    }

    // The local SDP goes out as an invite for an outgoing call or as an OK for a received one.
    // Then the video bitrate cap, 2000 from getRtcParameters, is applied to the connection.
    override fun onPeerConnectionLocalDescription(sdpStr: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLocalDescription")
        Logger.d("$logKey local SDP is set.")
        viewModel.localSdpStr = sdpStr

        // send local sdp offer to remote callee
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue) {
            sendOfferSdp(sdpStr)
        }
        // send local sdp answer to caller
        else {
            sendAnswerSdp(sdpStr)
        }

        // set maximum bitrate if needed
        if (rtcParameters.videoMaxBitrate > 0) {
            Logger.d(
                "$logKey Set video maximum bitrate: ${rtcParameters.videoMaxBitrate}"
            )
            viewModel.peerConnection?.setVideoMaxBitrate(rtcParameters.videoMaxBitrate)
        }
    }

    // For a received call, setting the remote SDP from acceptCall leads to creating the answer.
    // For an outgoing call the OK's SDP needs no further step.
    override fun onPeerConnectionRemoteDescription(sdpStr: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionRemoteDescription")
        Logger.d("$logKey remote SDP is set.")
        viewModel.remoteSdpStr = sdpStr

        // send answer sdp as callee
        if (viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue) {
            Logger.d("$logKey create ANSWER sdp.")
            viewModel.peerConnection?.answer()
        }
    }

    // Every local candidate is sent as soon as it appears, whatever the XMPP state, and is kept in
    // localIceCandidateStrs.
    override fun onPeerConnectionIceCandidate(candidateStr: String) {
        sendLocalIceCandidate(candidateStr)
        viewModel.localIceCandidateStrs.add(candidateStr)
    }

    override fun onPeerConnectionIceCandidatesRemoved(candidateStrs: Array<String>) {
        sendLocalIceCandidateRemovals(candidateStrs)
    }

    override fun onPeerConnectionIceConnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionIceConnected")
        Logger.d("$logKey ICE connected.")
    }

    override fun onPeerConnectionIceDisconnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionIceDisconnected")
        Logger.d("$logKey ICE disconnected.")
    }

    // DTLS being up means media can flow. The accepting and answering flags are cleared, the
    // ringtone and the connection timeout stopped, the status set to CONNECTED, and any
    // reconnecting banner and auto-close job removed.
    override fun onPeerConnectionConnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionConnected")
        Logger.d("$logKey DTLS connected.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CONNECTED

        viewModel.setCallAccepting(false)
        viewModel.isAnswering = false

        stopPlayRingtone()
        cancelCallConnectionTimeoutJob()
        viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.CONNECTED)

        displayReconnecting(false)

        // set local and remote video feeds here
        if (viewModel.mustSetSwappedFeeds) {
            Logger.d("$logKey swap surfaces.")
            // The feeds are set only once media is flowing, and only when mustSetSwappedFeeds
            // requests it.
            setSwappedFeeds(false)
        }
    }

    // A lost DTLS link shows the banner and starts the 30 s auto-close countdown.
    // onPeerConnectionConnected cancels it on recovery.
    override fun onPeerConnectionDisconnected() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionDisconnected")
        Logger.d("$logKey DTLS disconnected.")
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.DISCONNECTED

        displayReconnecting(true)
    }

    // Second step of teardown: the peer connection reference is dropped, then XMPP is closed if it
    // is still up. Otherwise the XMPP closed handler runs directly and finishes the release.
    override fun onPeerConnectionClosed() {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionClosed")
        Logger.d("$logKey peer connection closed.")
        viewModel.peerConnection = null
        viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CLOSED

        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.CONNECTED
            || viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED
        ) {
            Logger.d("$logKey close xmpp connection.")
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTING
            XmppConnector.getInstance()?.close()
        } else {
            onXmppConnectionClosed()
        }
    }

    // Rolls the state back one stage: CREATING to NOT_CREATE, CONNECTION_CREATING to CREATED,
    // CONNECTING to CONNECTION_CREATED. Any other state stays as it is.
    override fun onPeerConnectionError(ex: RTCException) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionError")
        Logger.e("$logKey peer connection error with code: ${ex.code}, message: ${ex.message}")

        if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CREATING) {
            viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.NOT_CREATE
        } else if (
            viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTION_CREATING
        ) {
            viewModel.peerConnectionState = VideoCallViewModel.PeerConnectionState.CREATED
        } else if (viewModel.peerConnectionState == VideoCallViewModel.PeerConnectionState.CONNECTING) {
            viewModel.peerConnectionState =
                VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED
        }
    }

    override fun onPeerConnectionLogDebug(fileName: String, funcName: String, message: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLogDebug")
        Logger.d("$logKey [$fileName::$funcName] $message")
    }

    override fun onPeerConnectionLogError(fileName: String, funcName: String, message: String) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLogError")
        Logger.e("$logKey [$fileName::$funcName] $message")
    }

    override fun onPeerConnectionCameraSwitched(isFrontFacing: Boolean) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionCameraSwitched")
        Logger.d(
            "$logKey peer connection camera switched. front camera: $isFrontFacing"
        )
    }

    // The microphone icon is updated on Main from the new state.
    override fun onPeerConnectionLocalAudioToggled(enabled: Boolean) {
        val logKey = LogUtils.formatLogKey(CLASS_NAME, "onPeerConnectionLocalAudioToggled")
        Logger.d("$logKey peer connection local audio toggled, enabled: $enabled")

        launch(Dispatchers.Main) { updateAudioInputStatus(enabled) }
    }

    /**
     * RTCClient events
     */

    override fun onRemoteDescription(sdpStr: String) {
        // RTCClient events pass remote signalling straight to the peer connection. They are
        // ignored once the connection is null.
        viewModel.peerConnection?.setRemoteDescription(sdpStr)
    }

    override fun onRemoteIceCandidate(candidateStr: String) {
        viewModel.peerConnection?.addRemoteIceCandidate(candidateStr)
    }

    override fun onRemoteIceCandidatesRemoved(candidateStrs: Array<String>) {
        viewModel.peerConnection?.removeRemoteIceCandidates(candidateStrs)
    }

    // region Call Manager Methods
    fun makeCall()
    {
        val logKey = LogUtils.formatLogKey("VideoCallActivity", "makeCall")
        // isCalling blocks a second start. Caller and callee take the form "ID@virtualHost".
        // callId is local time formatted as yyyyMMddHHmmssSSS, a 17-digit string that changes
        // every millisecond.
        if(!viewModel.isCalling)
        {
            viewModel.isCalling = true
            val caller = String.format("%s@%s", viewModel.callerEjbUserId, viewModel.ejbVirtualHost)
            val callee = String.format("%s@%s", viewModel.calleeEjbUserId, viewModel.ejbVirtualHost)
            val callId = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())

            viewModel.caller = caller
            viewModel.callee = callee
            viewModel.callId = callId

            Logger.d(logKey + " call id: " + callId + ", caller: " + caller + ", callee: " + callee)

            viewModel.peerConnection?.call()

            // Switch the call status to ringing after a short delay
            launch(Dispatchers.Default) {
                delay(250L)
                // RINGING follows 250 ms after the offer starts, set from Dispatchers.Default.
                viewModel.setCallStatus(VideoCallViewModel.VideoCallStatusType.RINGING)
            }
        }
    }

    // Runs on the IO dispatcher. It builds a start-video-call push from dbUser, with role "owner"
    // when the elder's owner ID equals the user's ID and "user" otherwise, and publishes it to the
    // elder robot's pubsub node. Only DsmnException is caught, and it is reported with an error
    // dialog.
    private fun updateUnreadNotification(): Job =
        launch(Dispatchers.IO) {
            val logKey = LogUtils.formatLogKey("VideoCallActivity", "updateUnreadNotification")
            try
            {
                val currentUser = viewModel.dbUser
                val senderEjbUserId = currentUser!!.userId
                val nowDate = Date()
                val pushStartVideoCallData = PushUserStartVideoCallToElder()
                PushSender.setupSender(pushStartVideoCallData.sender, currentUser)
                pushStartVideoCallData.data.elderUserId = viewModel.elderUserId

                if (viewModel.elderOwnerUserId == senderEjbUserId)
                {
                    pushStartVideoCallData.data.role = "owner"
                }
                else
                {
                    pushStartVideoCallData.data.role = "user"
                }

                pushStartVideoCallData.data.user.userId = senderEjbUserId
                pushStartVideoCallData.data.user.userType = currentUser.userType
                pushStartVideoCallData.data.user.userDetail.name = currentUser.userDetail.name
                pushStartVideoCallData.data.user.userDetail.email = currentUser.userDetail.email
                pushStartVideoCallData.data.user.userDetail.googleUserProfileImageUrl = currentUser.userDetail.googleUserProfileImageUrl
                pushStartVideoCallData.data.user.userDetail.facebookUserProfileImageUrl = currentUser.userDetail.facebookUserProfileImageUrl
                pushStartVideoCallData.data.user.ejabberd.ejbUserId = currentUser.ejabberd.ejbUserId

                XmppUtility.notifyXmppPushByNode(
                    this@VideoCallActivity,
                    senderEjbUserId,
                    currentUser.ejabberd.ejbUserId,
                    viewModel.elderRobotPubsubNode,
                    viewModel.ejbVirtualHost,
                    pushStartVideoCallData,
                    viewModel.serviceServer,
                    currentUser.currentExtUserId,
                    currentUser.userDetail.currentUserTokenType)
            }
            catch (ex: DsmnException)
            {
                Logger.e(logKey +" update notification read to database fail. error: " + ex.message)
                DsmnResourcesUtility.displayErrorMessageDialog(this@VideoCallActivity, getString(R.string.error_database_operation_fail), null)
            }
        }
    // endregion

    // region Instance Methods
    private fun createWaitForRobotPushJob()
    {
        // Only start a new job when none exists or the previous one has finished
        if((viewModel.waitForRobotPushJob == null) || (viewModel.waitForRobotPushJob?.isActive == false))
        {
            // Waits 6000 ms. The inner launch inherits Dispatchers.Default and is a child of this
            // job, so cancelWaitForRobotPushJob also cancels a running waitForRobotPush.
            viewModel.waitForRobotPushJob = launch(Dispatchers.Default) {
                delay(6000L)
                launch {
                    waitForRobotPush()
                }
            }
        }
    }

    private fun cancelWaitForRobotPushJob()
    {
        val waitForRobotPushJob = viewModel.waitForRobotPushJob
        if (waitForRobotPushJob != null && waitForRobotPushJob.isActive)
        {
            waitForRobotPushJob.cancel()
            viewModel.waitForRobotPushJob = null
        }
    }
    // endregion

    private fun setupMonitorLine() {
        launch(Dispatchers.Main) {
            // Mode 0 enters editing (mode 1), stops auto-hide and clears the setup type and time
            // window. A complete saved line is shown first; otherwise the options dialog opens.
            if (viewModel.setupMonitorLineMode.value == 0) {
                viewModel.setMonitorLineMode(1)
                cancelAutoHideControlsJob()
                viewModel.lineSetupType = 0
                viewModel.lineFromTime = ""
                viewModel.lineToTime = ""
                if (viewModel.lineObj.setupDt.isNotEmpty() && viewModel.lineObj.width > 0 && viewModel.lineObj.height > 0 && viewModel.lineObj.panelWidth > 0 && viewModel.lineObj.panelHeight > 0) {
                    displayOldLineSetting()
                } else {
                    SetupMonitorLineOptionDialog.newInstance(viewModel.lineObj).show(supportFragmentManager, "setup_monitor_line_options")
                }
            } else {
                // In edit mode the current markers are saved. Each marker's Y is converted by
                // adding half a marker height and the remote surface's top. Example: marker y 200,
                // markerHeight 40 and surface top 60 give y1 = 200 + 20 + 60 = 280, and x2 is the
                // surface width.
                val displaymetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getRealMetrics(displaymetrics)
                val screenWidth = displaymetrics.widthPixels
                val screenHeight = displaymetrics.heightPixels
                val panelWidth = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width
                val panelHeight = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).height
                val panelTop = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                val x1 = findViewById<View>(R.id.videocall_line_marker_left_view).x.toInt()
                val y1 = findViewById<View>(R.id.videocall_line_marker_left_view).y.toInt() + (markerHeight / 2.0f).toInt() + findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                val x2 = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width
                val y2 = findViewById<View>(R.id.videocall_line_marker_right_view).y.toInt() + (markerHeight / 2.0f).toInt() + findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                addMonitorLineToService(screenWidth, screenHeight, panelWidth, panelHeight, panelTop, x1, y1, x2, y2, viewModel.lineSetupType, viewModel.lineFromTime, viewModel.lineToTime)
            }
        }
    }

    // Clears the setup choices and marker points, restores the local preview and the controls,
    // removes every view with the vdocall_line_marker ID and hides the panel. It then clears
    // addMonitorLine so the next addMonitorLine draws again, restarts auto-hide and sets mode 0.
    private fun endSetupMonitorLine() {
        launch(Dispatchers.Main) {
            viewModel.lineSetupType = 0
            viewModel.lineFromTime = ""
            viewModel.lineToTime = ""
            viewModel.leftPointF.x = 0.0f
            viewModel.leftPointF.y = 0.0f
            viewModel.rightPointF.x = 0.0f
            viewModel.rightPointF.y = 0.0f
            viewModel.leftYRatio = 0.0f
            viewModel.rightYRatio = 0.0f
            findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_start_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_confirm_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.VISIBLE
            // Copy the children first so removing markers does not skip the next child
            for(v in findViewById<ConstraintLayout>(R.id.videocall_line_panel).children.toList()) {
                if (v.id == R.id.vdocall_line_marker) {
                    findViewById<ConstraintLayout>(R.id.videocall_line_panel).removeView(v)
                }
            }
            findViewById<ConstraintLayout>(R.id.videocall_line_panel).visibility = View.GONE
            viewModel.addMonitorLine = false
            createAutoHideControlsJob()
            viewModel.setMonitorLineMode(0)
        }
    }


    // Places the two line markers in the panel from the saved line setup (centered when
    // there is no usable setup) and draws the line between them once.
    private suspend fun addMonitorLine() {
        val tag = LogUtils.formatLogKey(
            "VideoCallActivity",
            "addMonitorLine"
        )

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)


        val markerHalfHeight = markerHeight / 2.0f

        val linePanelY =
            findViewById<ConstraintLayout>(R.id.videocall_line_panel).y
        val linePanelWidth =
            findViewById<ConstraintLayout>(R.id.videocall_line_panel).width
        val linePanelHeight =
            findViewById<ConstraintLayout>(R.id.videocall_line_panel).height

        // The highest marker top that keeps the marker inside the panel, e.g. 500 - 40 = 460.
        val maxSetupY = linePanelHeight - markerHeight


        var setupLeftX = 0.0f
        var setupLeftY = 0.0f
        var setupRightX = 0.0f
        var setupRightY = 0.0f

        Logger.d(tag + " current-orientation: " + viewModel.currOrientation)
        Logger.d(tag + " sc-width: " + metrics.widthPixels + ", sc-height: " + metrics.heightPixels)

        Logger.d(tag + " maker-height: " + markerHeight + ", half-marker-height: " + markerHalfHeight)

        Logger.d(
            tag + " setup x1: " + viewModel.lineObj.x1 + ", y1: " + viewModel.lineObj.y1
                    + ", x2: " + viewModel.lineObj.x2 + ", y2: " + viewModel.lineObj.y2
                    + ", width: " + viewModel.lineObj.panelWidth + ", height: " + viewModel.lineObj.panelHeight
                    + ", top: " + viewModel.lineObj.panelTop
        )

        Logger.d(
            tag + " panel x: " + findViewById<ConstraintLayout>(R.id.videocall_line_panel).left
                    + ", y: " + findViewById<ConstraintLayout>(R.id.videocall_line_panel).y
                    + ", width: " + findViewById<ConstraintLayout>(R.id.videocall_line_panel).width
                    + ", height: " + findViewById<ConstraintLayout>(R.id.videocall_line_panel).height
        )


            if (viewModel.lineObj.setupDt.isNotEmpty()) {

                if (viewModel.lineObj.width > 0) {
                    if (viewModel.lineObj.height > 0) {
                        if (viewModel.lineObj.panelWidth > 0 && viewModel.lineObj.panelHeight > 0) {

                            val y1Ratio: Float
                            val y2Ratio: Float
                            // A saved y1 above panelTop is taken as already relative to the panel;
                            // otherwise panelTop is subtracted first. y1 alone picks the branch,
                            // and y2 follows it. Example: y1 300, panelTop 60 and panelHeight 600
                            // give (300 - 60) / 600 = 0.4, so on a 500-high panel the left marker
                            // goes to 200.
                            if (viewModel.lineObj.y1 < viewModel.lineObj.panelTop) {
                                y1Ratio = viewModel.lineObj.y1 / viewModel.lineObj.panelHeight.toFloat()
                                y2Ratio = viewModel.lineObj.y2 / viewModel.lineObj.panelHeight.toFloat()
                                Logger.d(
                                    tag + " setup y1-ratio: " + y1Ratio +
                                            ", y2-ratio: " + y2Ratio
                                )
                                setupLeftY = linePanelHeight * y1Ratio
                                setupRightY = linePanelHeight * y2Ratio
                            } else {
                                y1Ratio = (viewModel.lineObj.y1.toFloat() - viewModel.lineObj.panelTop) /
                                        viewModel.lineObj.panelHeight.toFloat()

                                y2Ratio = (viewModel.lineObj.y2.toFloat() - viewModel.lineObj.panelTop) /
                                        viewModel.lineObj.panelHeight.toFloat()
                                Logger.d(
                                    tag + " setup y1-ratio: " + y1Ratio +
                                            ", y2-ratio: " + y2Ratio
                                )
                                setupLeftY = linePanelHeight * y1Ratio
                                setupRightY = linePanelHeight * y2Ratio
                            }

                            setupRightX = linePanelWidth - markerWidth

                            // A Y below one marker height snaps to the top (0), not to
                            // markerHeight, and a Y above maxSetupY snaps to maxSetupY. Example
                            // with markerHeight 40 on a 500 panel: 30 becomes 0 and 480 becomes
                            // 460.
                            if (setupLeftY < markerHeight) {
                                setupLeftY = 0.0f
                            } else if (setupLeftY > maxSetupY) {
                                setupLeftY = maxSetupY
                            }

                            if (setupRightY < markerHeight) {
                                setupRightY = 0.0f
                            } else if (setupRightY > maxSetupY) {
                                setupRightY = maxSetupY
                            }
                        } else {
                            // Fallback: both markers are centred vertically, e.g. 500 / 2 - 20 =
                            // 230. The left marker sits at x 0 and the right one flush with the
                            // right edge.
                            setupLeftY = (linePanelHeight / 2.0f) - markerHalfHeight
                            setupRightY = setupLeftY
                            setupRightX = linePanelWidth - markerWidth
                        }
                    } else {
                        setupLeftY = (linePanelHeight / 2.0f) - markerHalfHeight
                        setupRightY = setupLeftY
                        setupRightX = linePanelWidth - markerWidth
                    }
                } else {
                    setupLeftY = (linePanelHeight / 2.0f) - markerHalfHeight
                    setupRightY = setupLeftY
                    setupRightX = linePanelWidth - markerWidth
                }
            } else {
                setupLeftY = (linePanelHeight / 2.0f) - markerHalfHeight
                setupRightY = setupLeftY
                setupRightX = linePanelWidth - markerWidth
            }


        Logger.d(
            tag + " x1: " + setupLeftX +
                    ", y1: " + setupLeftY +
                    ", x2: " + setupRightX +
                    ", y2: " + setupRightY
        )

        // The line is drawn only once per editing session; endSetupMonitorLine resets the flag.
        if (!viewModel.addMonitorLine) {
            Logger.d(tag + " not add monitor line yet.")

            withContext(Dispatchers.Main) {

                findViewById<View>(
                    R.id.videocall_line_marker_left_view
                ).x = setupLeftX
                findViewById<View>(
                    R.id.videocall_line_marker_left_view
                ).y = setupLeftY

                findViewById<View>(
                    R.id.videocall_line_marker_right_view
                ).x = setupRightX
                findViewById<View>(
                    R.id.videocall_line_marker_right_view
                ).y = setupRightY
                // The line runs from the left marker's right edge to the right marker's left edge,
                // at each marker's vertical centre.
                val from = PointF(
                    markerWidth,
                    setupLeftY + markerHalfHeight
                )
                val to = PointF(
                    setupRightX,
                    setupRightY + (markerHalfHeight)
                )
                val lineView = DsmnLineView(
                    this@VideoCallActivity, R.id.vdocall_line_marker,
                    resources.getDimension(R.dimen.vdocall_line_height),
                    from,
                    to
                )

                findViewById<ConstraintLayout>(R.id.videocall_line_panel).addView(lineView)

                // After the 250 ms wait, positions and ratios are stored in the view model and the
                // flag is set. Drags then start from these values, e.g. 200 / 500 = 0.4.
                delay(250)

                viewModel.leftPointF.x = setupLeftX
                viewModel.leftPointF.y = setupLeftY
                viewModel.leftYRatio = setupLeftY / linePanelHeight
                viewModel.rightPointF.x = setupRightX
                viewModel.rightPointF.y = setupRightY
                viewModel.rightYRatio = setupRightY / linePanelHeight
                viewModel.addMonitorLine = true
                Logger.d(
                    tag + " y1-ratio: " + viewModel.leftYRatio + ", y2-ratio: " + viewModel.rightYRatio
                )
            }

        } else {
            Logger.d(tag + " already add monitor line.")
        }


    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a real orientation change is handled, compared with viewModel.currOrientation. The
        // work runs on Main.
        if (newConfig.orientation != viewModel.currOrientation) {
            val tag = LogUtils.formatLogKey(
                "VideoCallActivity",
                "onConfigurationChanged"
            )
            launch(Dispatchers.Main) {
                applyOrientationChange(newConfig, tag)
            }
        }
    }

    // Logs and forwards the converted geometry, the setup type and the time window unchanged to
    // viewModel.setupMonitorLine.
    private fun addMonitorLineToService(converterScWidth: Int, converterScHeight: Int, converterPrWidth: Int, converterPrHeight: Int, converterPrTop: Int, converterX1: Int, converterY1: Int, converterX2: Int, converterY2: Int, lineSetupType: Int, lineFromTime: String, lineToTime: String) {
        val logKey = LogUtils.formatLogKey(TAG, "addMonitorLineToService")
        Logger.d("$logKey sc-width: $converterScWidth, sc-height: $converterScHeight")
        Logger.d("$logKey maker-height: $markerHeight, half-marker-height: ${(markerHeight/2f)}")
        Logger.d("$logKey panel-width: $converterPrWidth, panel-height: $converterPrHeight")
        Logger.d("$logKey y1: $converterY1, y2: $converterY2")
        viewModel.setupMonitorLine(converterScWidth, converterScHeight
            , converterPrWidth, converterPrHeight, converterPrTop
            , converterX1, converterY1, converterX2, converterY2
            , lineSetupType, lineFromTime, lineToTime)
    }

    // Shows a saved line read-only. The head is moved to the setup-line position, the preview and
    // call controls are hidden, and the cancel and start buttons shown. Both markers are disabled,
    // so Android does not deliver touches to them. addMonitorLine reads the panel's size, which is
    // 0 until the newly shown panel is laid out, so the 250 ms delay comes first.
    private fun displayOldLineSetting() {
        launch(Dispatchers.Main) {
            moveHeadToPosition(XmppMoveHeadPayload.TYPE_SETUP_LINE_POSITION)
            findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).visibility = View.GONE

            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_start_setup_monitor_line_image).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.videocall_line_panel).visibility = View.VISIBLE
            findViewById<View>(R.id.videocall_line_marker_left_view).visibility = View.VISIBLE
            findViewById<View>(R.id.videocall_line_marker_right_view).visibility = View.VISIBLE
            findViewById<View>(R.id.videocall_line_marker_left_view).isEnabled = false
            findViewById<View>(R.id.videocall_line_marker_right_view).isEnabled = false

            delay(250)

            addMonitorLine()
        }
    }

    // Xử lý sự kiện cho setup monitor line

    private fun showSetupLineOptionDialog() {
        // The dialog reports back through onSetupMonitorLineOptionOk or
        // onSetupMonitorLineOptionCancel on this activity.
        val dialog = SetupMonitorLineOptionDialog.newInstance(viewModel.lineObj)
        dialog.show(supportFragmentManager, "setup_monitor_line_options")
    }

    // Cancelling the options leaves editing altogether.
    override fun onSetupMonitorLineOptionCancel() {
        endSetupMonitorLine()
    }

    // Stores the chosen type and time window, switches to the confirm button and enables both
    // markers for dragging. Only a line with an empty setupDt and all four sizes 0 is drawn here,
    // at the centre. Any other line keeps the markers where they already are.
    override fun onSetupMonitorLineOptionOk(optionType: Int, fromTime: String, toTime: String) {
        viewModel.lineSetupType = optionType
        viewModel.lineFromTime = fromTime
        viewModel.lineToTime = toTime
        launch(Dispatchers.Main) {
            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.videocall_start_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_confirm_setup_monitor_line_image).visibility = View.VISIBLE

            findViewById<ConstraintLayout>(R.id.videocall_line_panel).visibility = View.VISIBLE
            findViewById<View>(R.id.videocall_line_marker_left_view).visibility = View.VISIBLE
            findViewById<View>(R.id.videocall_line_marker_right_view).visibility = View.VISIBLE

            // A line that was never set up gets drawn right away
            if (viewModel.lineObj.setupDt == "" && viewModel.lineObj.width == 0 && viewModel.lineObj.height == 0 && viewModel.lineObj.panelWidth == 0 && viewModel.lineObj.panelHeight == 0) {
                findViewById<View>(R.id.videocall_line_marker_left_view).isEnabled = true
                findViewById<View>(R.id.videocall_line_marker_right_view).isEnabled = true

                delay(250)

                addMonitorLine()
            } else {
                findViewById<View>(R.id.videocall_line_marker_left_view).isEnabled = true
                findViewById<View>(R.id.videocall_line_marker_right_view).isEnabled = true

                delay(250)
            }
        }
    }

}
