package com.gartenex.dinsowmini.activity.videocall

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartenex.dinsowmini.GlideApp
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.DsmnUtility
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoCallActivity : AppCompatActivity(),
    CoroutineScope,
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener
{
    companion object

    lateinit var viewModel: VideoCallViewModel

    fun hangupCall()
    {
        val tag: String = LogUtils.formatLogKey("VideoCallActivity", "hangupCall")
        // Either hangup flag ends the call only once, so repeated taps or a late remote hangup do
        // nothing.
        if(viewModel.isRemoteHangup) return
        if(viewModel.isLocalHangup) return

        Logger.d("$tag local hangup.")
        // The flag is set before any further work so that a re-entrant call returns at the check
        // above.
        viewModel.isLocalHangup = true
        stopPlayRingtone()

        // A call still ringing is cancelled on the signalling side and skips the ready-status
        // report below.
        if(viewModel.callStatus.value == VideoCallViewModel.VideoCallStatusType.RINGING)
        {
            sendCancel()
            launch{
                delay(2000)
                close()
            }

            return
        }

        // For received calls, the reported reason names the stage that was reached: "xmpp" if not
        // authenticated, "peer" if no peer connection yet, otherwise "reject".
        if(viewModel.xmppConnectionState != VideoCallViewModel.XmppConnectionState.AUTHENTICATED)
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(-1, "xmpp")
            }
        }
        else if(viewModel.peerConnectionState != VideoCallViewModel.PeerConnectionState.CONNECTION_CREATED)
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(-1, "peer")
            }
        }
        else
        {
            if(viewModel.callMode == VideoCallViewModel.VideoCallModeType.RECEIVED_CALL.rawValue)
            {
                viewModel.updateUserVideoCallReadyStatus(-1, "reject")
            }
        }

        // close runs 2 s later on this activity's scope, not at once.
        launch{
            delay(2000)
            close()
        }
    }

    private fun acceptCall()
    {
        val tag: String = LogUtils.formatLogKey("VideoCallActivity", "acceptCall")
        // Returns without setting isAnswering, so this can be called again once both states are
        // ready.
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
        // Set before the remote SDP is applied, so a second call cannot apply it twice.
        viewModel.isAnswering = true
        stopPlayRingtone()
        cancelCallConnectionTimeoutJob()

        Logger.d("$tag set remote SDP.")
        viewModel.peerConnection?.setRemoteDescription(viewModel.remoteSdpStr)
        viewModel.callAccepting = true
    }

    private fun displayCallerInfo() = launch(Dispatchers.Main)
    {
        // Display name.
        val loadingNameTextView: TextView = findViewById<TextView>(R.id.videocall_loading_name_text)
        loadingNameTextView.text = viewModel.elderUserName

        // Display profile image.
        if(viewModel.elderProfileImageFilename.isNotBlank())
        {
            val elderDirPath: String = DsmnUtility.getLocalElderDirPath(this@VideoCallActivity, viewModel.elderUserId)
            // The stored image has no extension, e.g. "photo.jpg" is looked up as
            // "<elderDir>/photo".
            val filenameNoExt: String = DsmnUtility.getFileNameNoExt(viewModel.elderProfileImageFilename)
            val elderImagePath = "$elderDirPath${File.separator}$filenameNoExt"
            val file = File(elderImagePath)
            // If the file is missing, the view keeps whatever image it already shows.
            if(file.exists())
            {
                GlideApp.with(this@VideoCallActivity)
                    .load(file)
                    .circleCrop()
                    .into(findViewById<ImageView>(R.id.videocall_loading_profile_image))
            }
        }
    }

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

    private fun hideCallInfoPanel() = launch(Dispatchers.Main)
    {
        // Clearing callAccepting here marks the end of the accept phase begun in acceptCall.
        viewModel.callAccepting = false
        val callInfoLayout = findViewById<ConstraintLayout>(R.id.videocall_loading_panel)
        callInfoLayout.visibility = View.GONE
    }

    private fun swapSurface()
    {
        if(viewModel.callStatus.value != VideoCallViewModel.VideoCallStatusType.CONNECTED)
        {
            // ignore.
            return
        }

        // A null flag counts as not swapped, so the first swap sets it to true.
        if(viewModel.isSwappedFeeds == true)
        {
            setSwappedFeeds(false)
        }
        else
        {
            setSwappedFeeds(true)
        }
    }

}
