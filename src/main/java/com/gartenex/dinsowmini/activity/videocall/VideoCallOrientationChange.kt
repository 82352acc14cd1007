/*
 * After a configuration change, this code waits briefly and then, for portrait or landscape only,
 * repositions the two line markers and the line view drawn between them inside the line panel.
 * Each marker's height comes from a stored per-side ratio of the panel height, so the markers keep
 * their relative height when the panel is resized. The left marker is pinned to x 0 and the right
 * marker to the panel's right edge minus the marker width. Only mode 1 of setupMonitorLineMode
 * moves views, but the view model's currOrientation is updated in every mode.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.view.DsmnLineView
import kotlinx.coroutines.delay

internal suspend fun VideoCallActivity.applyOrientationChange(
    newConfig: Configuration,
    logKey: String
) {
    // Waits 100 ms before reading the panel size. Because it is a suspend call, it needs a
    // coroutine and does not block the main thread.
    delay(100)
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        when (viewModel.setupMonitorLineMode.value) {
            1 -> {
                val linePanel = findViewById<ConstraintLayout>(R.id.videocall_line_panel)
                val halfMarkerHeight = markerHeight / 2f
                val panelWidth = linePanel.width
                val panelHeight = linePanel.height.toFloat()
                val x1 = 0f
                val x2 = panelWidth - markerWidth
                val adjustedHeight = panelHeight - markerHeight

                Logger.d("$logKey current-orientation: ${viewModel.currOrientation}")
                Logger.d("$logKey panel x: ${linePanel.left}, y: ${linePanel.y}, width: ${linePanel.width}, height: ${linePanel.height}")
                Logger.d("$logKey old y1-ratio: ${viewModel.leftYRatio}, old y2-ratio: ${viewModel.rightYRatio}")

                // For example, with panelHeight 600, markerHeight 40 and leftYRatio 0.5, y1 is
                // 300. A ratio of 0.99 gives 594, which is clamped to 560 so the marker stays
                // fully inside the panel.
                var y1 = panelHeight * viewModel.leftYRatio
                var y2 = panelHeight * viewModel.rightYRatio
                // Keep both markers inside the panel
                if (y1 < 0f) y1 = 0f else if (y1 > adjustedHeight) y1 = adjustedHeight
                if (y2 < 0f) y2 = 0f else if (y2 > adjustedHeight) y2 = adjustedHeight

                viewModel.currOrientation = newConfig.orientation
                viewModel.leftPointF.x = x1
                viewModel.leftPointF.y = y1
                viewModel.rightPointF.x = x2
                viewModel.rightPointF.y = y2

                Logger.d("$logKey x1: $x1, y1: $y1, x2: $x2, y2: $y2")
                Logger.d("$logKey y1-ratio: ${viewModel.leftYRatio}, y2-ratio: ${viewModel.rightYRatio}")

                for (child in linePanel.children) {
                    if (child.id == R.id.videocall_line_left_marker) {
                        child.x = x1
                        child.y = y1
                        child.invalidate()
                    } else if (child.id == R.id.videocall_line_right_marker) {
                        child.x = x2
                        child.y = y2
                        child.invalidate()
                    } else if (child is DsmnLineView) {
                        child.updatePositionLeft(
                            markerWidth,
                            y1 + halfMarkerHeight
                        )
                        child.updatePositionRight(
                            x2,
                            y2 + halfMarkerHeight
                        )
                        child.invalidate()
                    }
                }
            }
            else -> viewModel.currOrientation = newConfig.orientation
        }
    }
}
