package com.gartenex.dinsowmini.activity.videocall

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionDialog
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer

/**
 * launch uses the MainScope this class delegates to, so every coroutine here runs on the main
 * thread.
 */
class VideoCallActivity : AppCompatActivity(), CoroutineScope by MainScope(),
    XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,
    RTCClient,
    RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents,
    SetupMonitorLineOptionListener {

    private var markerHeight = 0f

    private lateinit var viewModel: VideoCallViewModel

    private fun addMonitorLineToService(converterScWidth: Int, converterScHeight: Int, converterPrWidth: Int, converterPrHeight: Int, converterPrTop: Int, converterX1: Int, converterY1: Int, converterX2: Int, converterY2: Int, lineSetupType: Int, lineFromTime: String, lineToTime: String) {
        val logKey = LogUtils.formatLogKey(TAG, "addMonitorLineToService")
        Logger.d("$logKey sc-width: $converterScWidth, sc-height: $converterScHeight")
        // markerHeight starts at 0, so both logged values are 0 until it is assigned.
        Logger.d("$logKey maker-height: $markerHeight, half-marker-height: ${(markerHeight/2f)}")
        Logger.d("$logKey panel-width: $converterPrWidth, panel-height: $converterPrHeight")
        Logger.d("$logKey y1: $converterY1, y2: $converterY2")
        // The arguments are passed to the view model in the same order they arrive. Only the
        // logging above is added here.
        viewModel.setupMonitorLine(converterScWidth, converterScHeight
            , converterPrWidth, converterPrHeight, converterPrTop
            , converterX1, converterY1, converterX2, converterY2
            , lineSetupType, lineFromTime, lineToTime)
    }

    private fun displayOldLineSetting() {
        launch(Dispatchers.Main) {
            moveHeadToPosition(1)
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
            // The markers stay disabled, so the stored line is shown but cannot be dragged.
            findViewById<View>(R.id.videocall_line_marker_left_view).isEnabled = false
            findViewById<View>(R.id.videocall_line_marker_right_view).isEnabled = false

            // delay suspends the coroutine rather than blocking the main thread. addMonitorLine
            // runs 250 ms after the panel and markers are made visible.
            delay(250)

            addMonitorLine()
        }
    }

    // Xử lý sự kiện cho setup monitor line

    private fun showSetupLineOptionDialog() {
        val dialog = SetupMonitorLineOptionDialog.newInstance(viewModel.lineObj)
        // The fragment tag lets the fragment manager find this dialog again by name.
        dialog.show(supportFragmentManager, "setup_monitor_line_options")
    }

    /**
     * Cancelling in the dialog leaves line setup entirely, rather than only closing the dialog.
     */
    override fun onSetupMonitorLineOptionCancel() {
        endSetupMonitorLine()
    }

    override fun onSetupMonitorLineOptionOk(optionType: Int, fromTime: String, toTime: String) {
        // The chosen options are stored before the UI coroutine starts, so anything launched from
        // it reads the new type and time range.
        viewModel.setLineSetupType(optionType)
        viewModel.setLineFromTime(fromTime)
        viewModel.setLineToTime(toTime)
        launch(Dispatchers.Main) {
            findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_audio_input_status_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_camera_type_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_hangup_image).visibility = View.GONE
            findViewById<ImageView>(R.id.videocall_cancel_setup_monitor_line_image).visibility = View.VISIBLE
            // Unlike displayOldLineSetting, this hides the start button and shows confirm, which
            // moves from viewing an old line to editing one.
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
                // A line that already has a setup keeps its markers editable but is not redrawn
                // here.
                findViewById<View>(R.id.videocall_line_marker_left_view).isEnabled = true
                findViewById<View>(R.id.videocall_line_marker_right_view).isEnabled = true

                delay(250)
            }
        }
    }

    companion object {
        private const val TAG = "VideoCallActivity"
    }

}
