package com.gartenex.dinsowmini.activity.videocall

import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.activity.DsmnElderMainActivity
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.repository.ElderMonitorLineRepository
import com.gartenex.dinsowmini.repository.RobotStatusRepository
import com.gartenex.dinsowmini.repository.VideoCallRepository
import com.gartenex.webrtc.AppRTCAudioManager
import com.gartenex.webrtc.RTCCamera
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCParameters
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.webrtc.RTCVideoSink
import com.gartenex.webrtc.UnhandledExceptionHandler
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

/**
 * Acts as its own XMPP, RTC client and peer connection event listener. Coroutines run on MainScope
 * and are cancelled in onDestroy.
 */
class VideoCallActivity : AppCompatActivity(),
    CoroutineScope by MainScope(),
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient, RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener
{
    internal val localVideoSink = RTCVideoSink()
    internal val remoteVideoSink = RTCVideoSink()

    companion object {
        private const val CLASSNAME = "VideoCallActivity"

        const val BUNDLE_KEY_CALL_MODE = "call_mode"
        const val BUNDLE_KEY_VIDEOCALL_MODE = "videocall_mode"
        const val BUNDLE_KEY_ELDER_USER_ID = "elder_user_id"
        const val BUNDLE_KEY_NOTIFICATION_ID = "notification_id"

        // 60 * 1000 = 60000 ms.
        private const val VIDEO_CALL_WAITING_MS = (60 * 1000).toLong()
        // 3 * 1000 + 500 = 3500 ms.
        private const val VIDEO_CALL_AUTO_HIDE_CONTROLS_MS = (3 * 1000 + 500).toLong()

        // 6 * 1000 = 6000 ms.
        private const val VIDEO_CALL_WAIT_FOR_ROBOT_READY_FOR_CALL_MS = (6 * 1000).toLong()

        private const val REQ_CODE_VIDEO_CALL_PERMISSIONS = 22001

        const val VIDEO_CALL_MODE_NORMAL = 0
        const val VIDEO_CALL_MODE_SILENCE = 1
        const val VIDEO_CALL_MODE_AUTO_ANSWER = 2
    }

    private var rightDX: Float = 0f
    private var rightDY: Float = 0f
    private var leftDX: Float = 0f
    private var leftDY: Float = 0f
    internal var markerWidth: Float = 0f
    internal var markerHeight: Float = 0f
    private var focused: Boolean = false
    private var soundId: Int = 0
    private val mediaPlayer: MediaPlayer
    private var playing = false
    private var prepared = false

    private var appRTCAudioManagerStarted = false
    private lateinit var appRTCAudioManager: AppRTCAudioManager

    internal lateinit var viewModel: VideoCallViewModel

    internal var eglBase: EglBase = EglBase.create() // for rendering.
    internal var localSurfaceInited = false // is local render initialized ?
    private var remoteSurfaceInited = false // is remote render initialized ?

    internal var rtcCamera: RTCCamera? = null
    internal var rtcCameraReCreated = false // is camera re-created ?
    private var cameraFrameAvailable = false // is first camera frame available ?

    private val rtcParameters = RTCParameters()


    init
    {
        // The ringtone loops until it is stopped. Playback starts from the prepared listener, so a
        // source must be prepared before it plays.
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
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener. The playing and prepared flags are left unchanged here.
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) 
    {
        super.onCreate(savedInstanceState)

        @Suppress("SameParameterValue")
        val FUNCNAME = "onCreate"
        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, FUNCNAME)
        
        setContentView(R.layout.activity_elder_video_call)

        soundId = R.raw.google_duo
        markerWidth = resources.getDimension(R.dimen.videocall_control_image_width)
        // The marker is square: its height equals the width dimension.
        markerHeight = markerWidth

        hideSystemUI()
        // Follows the system bars: shows the UI when the fullscreen flag is cleared and hides it
        // again otherwise.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                showSystemUI()
            else
                hideSystemUI()
        }

        // These calls exist only on API 27 and above. Older devices get no turn-on or
        // show-when-locked behaviour from this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        supportActionBar?.hide()

        // Replaces the handler for the whole process. onDestroy resets it to null.
        Thread.setDefaultUncaughtExceptionHandler(UnhandledExceptionHandler(this))

        initViews()

        val repository = VideoCallRepository(this)
        val elderMonitorLineRepository = ElderMonitorLineRepository(this)
        val robotStatusRepository = RobotStatusRepository(this)
        val factory = VideoCallViewModelFactory(this, repository, elderMonitorLineRepository, robotStatusRepository)
        viewModel = ViewModelProvider(this, factory).get(VideoCallViewModel::class.java)

        appRTCAudioManager = AppRTCAudioManager.create(this)

        intent.extras?.apply {
            // Any value other than RECEIVED_CALL's, including an absent key read as 0, becomes
            // MAKE_CALL.
            viewModel.setCallMode(
                    if (getInt(BUNDLE_KEY_CALL_MODE) == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
                        VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue
                    else
                        VideoCallViewModel.VideoCallModeType.MAKE_CALL.rawValue)
            viewModel.setVideoCallMode(getInt(BUNDLE_KEY_VIDEOCALL_MODE))
            // Throws if the extras exist but either string is missing. With no extras at all, the
            // whole block is skipped.
            viewModel.setElderUserId(getString(BUNDLE_KEY_ELDER_USER_ID)!!)
            viewModel.setNotificationId(getString(BUNDLE_KEY_NOTIFICATION_ID)!!)
        }

        @Suppress("SameParameterValue")
        val TEXT_SETUP_ENV_HINT = "setup surfaces."
        Logger.d("$LOGKEY $TEXT_SETUP_ENV_HINT")

        // Both renderers share eglBase's context and must be initialized before frames reach them.
        // The flags record that they were.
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

        // Draws the local preview on top of the remote surface.
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setZOrderMediaOverlay(true)
        findViewById<SurfaceViewRenderer>(R.id.videocall_local_surface).setEnableHardwareScaler(true)
        findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).setEnableHardwareScaler(false)

        setSwappedFeeds(false)

        @Suppress("SameParameterValue")
        val TEXT_CREATE_PEER_CONNECTION_FACTORY_HINT = "create peer connection factory."
        Logger.d("$LOGKEY $TEXT_CREATE_PEER_CONNECTION_FACTORY_HINT")

        // Fills rtcParameters before the peer connection, which receives them, is built.
        getRtcParameters()
        // The ViewModel outlives activity recreation, but it gets a new peer connection on every
        // onCreate.
        viewModel.peerConnection = RTCPeerConnection(applicationContext, eglBase, this, rtcParameters)

        @Suppress("SameParameterValue")
        val TEXT_SETUP_XMPP_CONNECTOR_HINT = "setup xmpp connector object."
        Logger.d("$LOGKEY $TEXT_SETUP_XMPP_CONNECTOR_HINT")

        setupXmppConnector()

        // The flag is cleared before the job is created, so a later onCreate with the same
        // ViewModel does not start a second timeout job.
        if (viewModel.getMustCreateConnectionTimeoutJob()) {
            viewModel.setMustCreateConnectionTimeoutJob(false)
            createCallConnectionTimeoutJob()
        }

        observeViewModel()

        // Runs only on a fresh start, not when state is restored.
        if (savedInstanceState == null) {

            @Suppress("SameParameterValue")
            var TEXT_APP_VERSION_HINT = "app version"

            // Stays empty if the package lookup fails or returns null. getDbData then receives the
            // empty string.
            var appVersion = ""

            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                if (packageInfo != null) {
                    appVersion = packageInfo.versionName
                }
                Logger.d("$LOGKEY $TEXT_APP_VERSION_HINT: $appVersion")
            } catch (ex: Exception) {
                Logger.e("$LOGKEY get application version fail. error: " + ex.message)
            }

            // Waits 250 ms before loading data. The job is cancelled with the scope if the
            // activity is destroyed first.
            launch {
                delay(250)
                viewModel.getDbData(appVersion)
            }
        }
    }

    override fun onBackPressed() 
    {
        // Back during a connected call moves to picture-in-picture when it is supported and not
        // yet active. In every other case it hangs up.
        if (viewModel.getCallStatus().value == VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            if (supportsPiPMode()) {
                if (!viewModel.isInPipMode()) {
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

        @Suppress("SameParameterValue")
        val FUNCNAME = "onStart"
        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, FUNCNAME)

        // The audio manager is started once per activity instance. The flag keeps repeated onStart
        // calls from starting it again.
        if (!appRTCAudioManagerStarted) {

            @Suppress("SameParameterValue")
            val TEXT_START_AUDIO_MANAGER_HINT = "start audio manager."
            Logger.d("$LOGKEY $TEXT_START_AUDIO_MANAGER_HINT")

            appRTCAudioManager.start { device, availableDevices ->

                @Suppress("SameParameterValue")
                val FUNCNAME = "appRTCAudioManager_start"
                val LOGKEY = LogUtils.formatLogKey(CLASSNAME, FUNCNAME)

                @Suppress("SameParameterValue")
                val TEXT_SELECTED_AUDIO_DEVICE_HINT = "selected-audio-device"
                Logger.d("$LOGKEY $TEXT_SELECTED_AUDIO_DEVICE_HINT: ${device.name}")

                // Device selection always runs on the main dispatcher, whatever thread delivers
                // the callback.
                launch(Dispatchers.Main) {
                    selectAudioDevice(device, this@VideoCallActivity)
                }

                @Suppress("SameParameterValue")
                val TEXT_AVAILABLE_AUDIO_DEVICE_HINT = "available-audio-device"
                availableDevices.forEach { availableDevice ->
                    Logger.d("$LOGKEY $TEXT_AVAILABLE_AUDIO_DEVICE_HINT: ${availableDevice.name}")
                }
            }
            appRTCAudioManagerStarted = true
        }

        @Suppress("SameParameterValue")
        val TEXT_START_VIDEO_SOURCE_HINT = "start video source."
        Logger.d("$LOGKEY $TEXT_START_VIDEO_SOURCE_HINT")

        // Paired with stopVideoSource in onStop.
        viewModel.peerConnection?.startVideoSource()

        // Re-checks permissions when the activity returns after a permission request.
        if (viewModel.getPermissionStatus().value == VideoCallViewModel.VideoCallPermissionStatusType.REQUESTED) {
            checkRequiredPermissionsForVideoCall(false)
        }
    }

    override fun onResume() 
    {
        super.onResume()

        @Suppress("SameParameterValue")
        val FUNCNAME = "onResume"
        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, FUNCNAME)

        @Suppress("SameParameterValue")
        val TEXT_RESUME_HINT = "resume."

        Logger.d("$LOGKEY $TEXT_RESUME_HINT")
    }

    override fun onStop() 
    {
        super.onStop()

        @Suppress("SameParameterValue")
        val FUNCNAME = "onStop"
        val LOGKEY = LogUtils.formatLogKey(CLASSNAME, FUNCNAME)

        @Suppress("SameParameterValue")
        val TEXT_STOP_VIDEO_SOURCE_HINT = "stop video source."
        Logger.d("$LOGKEY $TEXT_STOP_VIDEO_SOURCE_HINT")

        viewModel.peerConnection?.stopVideoSource()

        // Stopping while in picture-in-picture means the PiP window was closed, so the call ends.
        if (viewModel.isInPipMode()) {

            @Suppress("SameParameterValue")
            val TEXT_HANGUP_HINT = "hangup call."
            Logger.d("$LOGKEY $TEXT_HANGUP_HINT")

            hangupCall()
        }
    }

    override fun onDestroy() 
    {
        super.onDestroy()

        Logger.d("[$CLASSNAME::onDestroy] destroyed.")

        Thread.setDefaultUncaughtExceptionHandler(null)

        stopPlayRingtone()

        // Cancels every coroutine launched from this activity's scope.
        cancel()
    }

    // when the back stack is lost, restart the main activity task instead.
    override fun finish() 
    {
        // The back stack is gone, so this task is removed and the main activity starts in a fresh
        // task, keeping the elder user id.
        if (viewModel.isBackStackLost()) {
            finishAndRemoveTask()

            val intent = Intent.makeRestartActivityTask(ComponentName(this, DsmnElderMainActivity::class.java))
            intent.putExtra(BUNDLE_KEY_ELDER_USER_ID, viewModel.getElderUserId())

            startActivity(intent)
        } else {
            super.finish()
        }
    }

}
