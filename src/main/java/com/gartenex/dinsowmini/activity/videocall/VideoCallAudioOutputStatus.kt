/*
 * Picks the audio output icon for the video call screen from the audio device that the audio
 * manager reports as selected.
 */
package com.gartenex.dinsowmini.activity.videocall

import android.widget.ImageView
import com.gartenex.dinsowmini.R
import com.gartenex.webrtc.AppRTCAudioManager

internal fun VideoCallActivity.updateAudioOutputStatus(selectedAudioDevice: AppRTCAudioManager.AudioDevice?) {
    // The earpiece and the wired headset share the headset icon. A null device, or any device not
    // matched above, falls to the loudspeaker icon.
    when (selectedAudioDevice) {
        AppRTCAudioManager.AudioDevice.EARPIECE, AppRTCAudioManager.AudioDevice.WIRED_HEADSET -> {
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).setImageResource(R.drawable.ic_headset_mic_white_24dp)
        }
        AppRTCAudioManager.AudioDevice.BLUETOOTH -> {
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).setImageResource(R.drawable.ic_bluetooth_audio_white_24dp)
        }
        else ->
            findViewById<ImageView>(R.id.videocall_audio_output_type_image).setImageResource(R.drawable.ic_volume_up_white_24dp)
    }
}
