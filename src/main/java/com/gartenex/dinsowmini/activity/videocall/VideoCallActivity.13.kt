package com.gartenex.dinsowmini.activity.videocall

import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionDialog
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer

class VideoCallActivity : AppCompatActivity(), CoroutineScope, XmppFactory.XmppFactoryPayload, XmppConnector.XmppConnectionEvents, RTCClient, RTCClient.RTCClientEvents, RTCPeerConnection.RTCPeerConnectionEvents, SetupMonitorLineOptionListener {

    companion object {
    }

    private lateinit var viewModel: VideoCallViewModel

    private var markerHeight = 0f

    /**
     * Toggles by setupMonitorLineMode: 0 starts a new setup, any other value sends the current
     * marker positions as the line.
     */
    private fun setupMonitorLine() {
        launch(Dispatchers.Main) {
            if (viewModel.setupMonitorLineMode.value == 0) {
                viewModel.monitorLineMode = 1
                // Auto-hide is cancelled so the controls stay visible while the line is set;
                // endSetupMonitorLine creates the job again.
                cancelAutoHideControlsJob()
                // Clear the previous type and time window so that values left over from an earlier
                // setup are never sent.
                viewModel.lineSetupType = 0
                viewModel.lineFromTime = ""
                viewModel.lineToTime = ""
                // A saved line is only redrawn when it has a setupDt and every size is positive,
                // so the ratios derived from it never divide by zero; otherwise the option dialog
                // starts a fresh setup.
                if (viewModel.lineObj.setupDt.isNotEmpty() && viewModel.lineObj.width > 0 && viewModel.lineObj.height > 0 && viewModel.lineObj.panelWidth > 0 && viewModel.lineObj.panelHeight > 0) {
                    displayOldLineSetting()
                } else {
                    SetupMonitorLineOptionDialog.newInstance(viewModel.lineObj).show(supportFragmentManager, "setup_monitor_line_options")
                }
            } else {
                val displaymetrics = DisplayMetrics()
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getRealMetrics(displaymetrics)
                val screenWidth = displaymetrics.widthPixels
                val screenHeight = displaymetrics.heightPixels
                val panelWidth = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width
                val panelHeight = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).height
                val panelTop = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                val x1 = findViewById<View>(R.id.videocall_line_marker_left_view).x.toInt()
                // Marker y is its top edge inside the panel, so add half the marker height for its
                // centre and the surface top for screen coordinates. With y=100, markerHeight=40
                // and top=60, y1 is 180.
                val y1 = findViewById<View>(R.id.videocall_line_marker_left_view).y.toInt() + (markerHeight / 2.0f).toInt() + findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                // x2 is the surface width, so the line always ends at the surface's right edge.
                val x2 = findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).width
                val y2 = findViewById<View>(R.id.videocall_line_marker_right_view).y.toInt() + (markerHeight / 2.0f).toInt() + findViewById<SurfaceViewRenderer>(R.id.videocall_remote_surface).top
                addMonitorLineToService(screenWidth, screenHeight, panelWidth, panelHeight, panelTop, x1, y1, x2, y2, viewModel.lineSetupType, viewModel.lineFromTime, viewModel.lineToTime)
            }
        }
    }

    private fun endSetupMonitorLine() {
        // Runs on Main because it changes view visibility and removes views.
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
            viewModel.monitorLineMode = 0
        }
    }

}
