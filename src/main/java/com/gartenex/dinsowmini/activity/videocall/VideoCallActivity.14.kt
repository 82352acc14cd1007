package com.gartenex.dinsowmini.activity.videocall

import android.content.res.Configuration
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.dialog.SetupMonitorLineOptionListener
import com.gartenex.dinsowmini.lib.utils.LogUtils
import com.gartenex.dinsowmini.view.DsmnLineView
import com.gartenex.webrtc.RTCClient
import com.gartenex.webrtc.RTCPeerConnection
import com.gartenex.xmpp.XmppConnector
import com.gartenex.xmpp.factory.XmppFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoCallActivity: AppCompatActivity(),CoroutineScope, XmppFactory.XmppFactoryPayload,
    XmppConnector.XmppConnectionEvents,RTCClient,RTCClient.RTCClientEvents,
    RTCPeerConnection.RTCPeerConnectionEvents, SetupMonitorLineOptionListener{

    private lateinit var viewModel: VideoCallViewModel
    private var markerWidth: Float = 0f
    private var markerHeight: Float = 0f

    companion object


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

        // This is the largest top y that keeps a whole marker inside the panel.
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


            var setupDt = viewModel.lineObj.setupDt
            if (setupDt.isNotEmpty()) {

                if (viewModel.lineObj.width > 0) {
                    if (viewModel.lineObj.height > 0) {
                        // Positive saved panel sizes keep the ratio divisions below finite. Any
                        // failed check here or above falls back to centered markers.
                        if (viewModel.lineObj.panelWidth > 0 && viewModel.lineObj.panelHeight > 0) {

                            val y1Ratio: Float
                            val y2Ratio: Float
                            // Saved y values below the saved panel top are taken as already
                            // relative to the panel. Others are shifted by panelTop first. Either
                            // way the ratio to the saved panel height is scaled to the current
                            // panel, e.g. y1 300, top 100, saved height 400 gives 0.5, which on a
                            // 600 px panel is 300.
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

                            // The left marker keeps x 0. The right marker sits flush against the
                            // panel's right edge.
                            setupRightX = linePanelWidth - markerWidth

                            // A marker nearer the top than its own height snaps to 0, not to
                            // markerHeight. One past maxSetupY is pulled back so it stays inside.
                            // With panel 600 and marker 40, max is 560, so 30 becomes 0 and 580
                            // becomes 560.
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
                // Centered fallback, e.g. panel 600 and marker 40 give a top of 300 - 20 = 280 for
                // both markers.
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

        // The markers are placed and the line view is added only while this flag is false. It is
        // set at the end of the block below.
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
                // through both markers' vertical centers. The left x is always 0, so its right
                // edge is markerWidth.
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

                delay(250)

                // Positions and ratios are stored only after the delay. The ratios are relative to
                // the current panel height, e.g. 280 / 600 ≈ 0.467.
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
        // Only a change of orientation from the stored one is handled. Other configuration changes
        // stop after the super call.
        if (newConfig.orientation != viewModel.currOrientation) {
            val tag = LogUtils.formatLogKey(
                "VideoCallActivity",
                "onConfigurationChanged"
            )
            // Runs on Main because the handling touches views.
            launch(Dispatchers.Main) {
                onConfigurationChangedLaunch(newConfig, this@VideoCallActivity, tag)
            }
        }
    }


}
