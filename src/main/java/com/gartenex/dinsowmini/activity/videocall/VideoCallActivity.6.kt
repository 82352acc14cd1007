package com.gartenex.dinsowmini.activity.videocall

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.AppRTCAudioManager
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppCommandFactory
import com.gartenex.xmpp.factory.XmppFactory
import com.gartenex.xmpp.factory.XmppPeerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoCallActivity : AppCompatActivity(),
    CoroutineScope,

    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,

    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,

    SetupMonitorLineOptionListener {

    private lateinit var appRTCAudioManager: AppRTCAudioManager

    private var appRTCAudioManagerStarted = false

    lateinit var viewModel: VideoCallViewModel

    /**
     * Runs on the main dispatcher because it changes view visibility. It does nothing unless the
     * call is CONNECTED.
     */
    private fun toggleControls(): Job = launch(Dispatchers.Main) {
        if (viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED) {
            return@launch
        }

        // controls are only toggled while the monitor line mode is off
        if (viewModel.setupMonitorLineMode.value != 0) {
            return@launch
        }

        // Hiding cancels the pending auto-hide job and hides the system UI. Showing starts a new
        // one, so an auto-hide job is only created while the controls are shown.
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

    private fun switchCamera() {
        // Cancel, then create again, so each tap restarts the auto-hide job instead of leaving the
        // older one running.
        cancelAutoHideControlsJob()
        viewModel.peerConnection?.switchCamera()
        createAutoHideControlsJob()
    }

    private fun toggleMic() {
        // Restarts the auto-hide job the same way as switchCamera.
        cancelAutoHideControlsJob()
        viewModel.peerConnection?.toggleLocalAudio()
        createAutoHideControlsJob()
    }

    private fun toggleAudioOutput() {
        cancelAutoHideControlsJob()
        // appRTCAudioManager is lateinit, and this flag keeps it from being touched before it is
        // started.
        if (appRTCAudioManagerStarted) {
            if (appRTCAudioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                //select bluetooth or wired headset
                var newAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                // The last BLUETOOTH or WIRED_HEADSET in the list wins. With neither present,
                // nothing is selected and the output stays on the speaker.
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

                // Only BLUETOOTH or EARPIECE switch back to the speaker. A selected WIRED_HEADSET
                // is left as it is.
                appRTCAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)
            }
        }
        createAutoHideControlsJob()
    }

    private fun setupXmppConnector() {
        viewModel.xmppPeerFactory = XmppPeerFactory(this)
        viewModel.xmppCommandFactory = XmppCommandFactory(this)

        // The !! cannot fail because both factories were just assigned. If getInstance() returns
        // null, registration is skipped without a log.
        XmppConnector.getInstance()?.addFactory(viewModel.xmppPeerFactory!!)
        XmppConnector.getInstance()?.addFactory(viewModel.xmppCommandFactory!!)

        XmppConnector.getInstance()?.addEventObserver(this)
    }

    private fun connectXmppServer() {
        val functionKey = LogUtils.formatLogKey("VideoCallActivity", "connectXmppServer")

        // check if isn't connecting to/connected xmpp server.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.NOT_CONNECT) {
            // Marked CONNECTING before connecting, so a second call falls into the else branch
            // instead of opening another connection.
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.CONNECTING

            Logger.d("$functionKey ejabberd virtual host: ${viewModel.ejbVirtualHost}.")
            Logger.d("$functionKey ejabberd host: ${viewModel.ejbServer}.")
            Logger.d("$functionKey ejabberd port: ${viewModel.ejbPort}.")

            XmppConnector.getInstance()?.initSetup(
                viewModel.ejbVirtualHost,
                viewModel.ejbServer,
                viewModel.ejbPort,
                "android-dinsowmini")

            // If the connector is null, initSetup above is skipped silently and only this branch
            // logs it.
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
        val functionKey = LogUtils.formatLogKey("VideoCallActivity", "close")
        // Bye goes out before either close below, and only when this side hung up on an
        // authenticated session.
        if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {
            if (viewModel.isLocalHangup) {
                Logger.d("$functionKey send bye.")
                sendBye()
            }
        }

        // An existing peer connection is closed instead of the XMPP connection. XMPP is closed
        // here only when no peer connection was created.
        if (viewModel.peerConnectionState != VideoCallViewModel.PeerConnectionState.NOT_CREATE) {
            Logger.d("$functionKey close peer connection.")
            viewModel.peerConnection?.close()
        } else if (viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.CONNECTED
            || viewModel.xmppConnectionState == VideoCallViewModel.XmppConnectionState.AUTHENTICATED) {

            Logger.d("$functionKey close xmpp connection.")
            // Moves to DISCONNECTING before close(), so the state no longer reads CONNECTED or
            // AUTHENTICATED while closing.
            viewModel.xmppConnectionState = VideoCallViewModel.XmppConnectionState.DISCONNECTING
            XmppConnector.getInstance()?.close()
        } else {
            // With nothing open, the closed callback is called directly, so cleanup takes the same
            // path either way.
            onXmppConnectionClosed()
        }
    }

}
