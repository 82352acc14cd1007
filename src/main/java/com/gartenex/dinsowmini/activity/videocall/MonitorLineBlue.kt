/*
 * Turns the setup monitor line image blue by replacing its background drawable.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.widget.ImageView
import com.gartenex.dinsowmini.R

internal suspend fun VideoCallActivity.showMonitorLineBlue() {
    findViewById<ImageView>(R.id.videocall_setup_monitor_line_image).setBackgroundResource(R.drawable.bg_circle_blue_no_border)
}
