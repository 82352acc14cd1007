package com.gartenex.webrtc

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils

/**
 * Routes the call's audio over Android's [AudioManager]: the speaker phone, a wired headset, the
 * earpiece or a Bluetooth headset, of those the device has.
 */
class AppRTCAudioManager private constructor(context: Context) {
    companion object {
        const val CLASSNAME = "AppRTCAudioManager"

        fun create(context: Context): AppRTCAudioManager {
            return AppRTCAudioManager(context)
        }
    }

    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    /**
     * Told the selected device and the available ones whenever the selection changes.
     */
    fun interface AudioManagerEvents {
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice, availableAudioDevices: Set<AudioDevice>)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var events: AudioManagerEvents? = null
    private var savedAudioMode = AudioManager.MODE_INVALID
    private var savedIsSpeakerPhoneOn = false

    var selectedAudioDevice: AudioDevice = AudioDevice.NONE
        private set

    /**
     * The devices attached now; the speaker phone is always there.
     */
    val audioDevices: Set<AudioDevice>
        get() {
            val devices = mutableSetOf(AudioDevice.SPEAKER_PHONE)
            for (info in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                when (info.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                    AudioDeviceInfo.TYPE_USB_HEADSET -> devices.add(AudioDevice.WIRED_HEADSET)
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> devices.add(AudioDevice.BLUETOOTH)
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> devices.add(AudioDevice.EARPIECE)
                }
            }
            return devices
        }

    /**
     * Puts the audio in communication mode and selects a Bluetooth headset, else a wired
     * headset, else the speaker phone.
     */
    fun start(events: AudioManagerEvents) {
        Logger.d("${LogUtils.formatLogKey(CLASSNAME, "start")} start.")
        this.events = events
        savedAudioMode = audioManager.mode
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        val devices = audioDevices
        selectAudioDevice(when {
            AudioDevice.BLUETOOTH in devices -> AudioDevice.BLUETOOTH
            AudioDevice.WIRED_HEADSET in devices -> AudioDevice.WIRED_HEADSET
            else -> AudioDevice.SPEAKER_PHONE
        })
    }

    /**
     * Gives back the audio mode and speaker state found at start.
     */
    fun stop() {
        Logger.d("${LogUtils.formatLogKey(CLASSNAME, "stop")} stop.")
        events = null
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
        audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
        audioManager.mode = savedAudioMode
        selectedAudioDevice = AudioDevice.NONE
    }

    /**
     * A device that is not attached is not selected.
     */
    fun selectAudioDevice(device: AudioDevice) {
        val devices = audioDevices
        if (device !in devices) {
            Logger.e("${LogUtils.formatLogKey(CLASSNAME, "selectAudioDevice")} $device is not available.")
            return
        }
        if (device == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        } else if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
        audioManager.isSpeakerphoneOn = device == AudioDevice.SPEAKER_PHONE
        selectedAudioDevice = device
        events?.onAudioDeviceChanged(device, devices)
    }
}
