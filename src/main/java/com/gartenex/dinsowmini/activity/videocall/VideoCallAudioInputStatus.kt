/*
 * Swaps the microphone status icon in the video call screen between an on and an off drawable,
 * following the flag passed in.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.widget.ImageView
import com.gartenex.dinsowmini.R

internal fun VideoCallActivity.updateAudioInputStatus(isMicEnable: Boolean) {
    if (isMicEnable) {
        findViewById<ImageView>(R.id.videocall_audio_input_status_image).setImageResource(R.drawable.ic_mic_white_24dp)
    } else {
        findViewById<ImageView>(R.id.videocall_audio_input_status_image).setImageResource(R.drawable.ic_mic_off_white_24dp)
    }
}
