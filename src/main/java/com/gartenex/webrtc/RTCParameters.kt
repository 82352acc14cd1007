/*
 * Mutable set of media settings whose defaults come from its companion constants: VP8 video, opus
 * audio, and 1280x720 capture at 30 fps.
 */
package com.gartenex.webrtc

class RTCParameters {
    var videoCodec = DEFAULT_VIDEO_CODEC
    var audioCodec = DEFAULT_AUDIO_CODEC
    var disableHWProcessing = false
    var disableHWAEC = false
    var disableHWAGC = false
    var disableHWNS = false
    var disableWebRTCAGCAndHPF = false
    var captureResolutionWidth = DEFAULT_CAPTURE_RESOLUTION_WIDTH
    var captureResolutionHeight = DEFAULT_CAPTURE_RESOLUTION_HEIGHT
    var captureFrameRate = DEFAULT_CAPTURE_FRAME_RATE
    var enableWebRTCLogging = false
    /**
     * Takes the WEBRTC_LOGGING_LEVEL_* values, from 0 for none to 4 for verbose.
     */
    var webRTCLoggingLevel = WEBRTC_LOGGING_LEVEL_NONE
    /**
     * Starts at 0, and the companion offers presets of 2000 kbps for HD and 3000 kbps for full HD.
     */
    var videoMaxBitrate = 0
    var videoCallEnabled = true
    var useWithLegacyVideoCallVersion = false

    companion object {
        /**
         * Codec names are plain strings: VP9 and H264 are alternatives to the default VP8, and
         * ISAC to the default opus.
         */
        const val VIDEO_CODEC_VP9 = "VP9"
        const val VIDEO_CODEC_H264 = "H264"
        const val DEFAULT_VIDEO_CODEC = "VP8"
        const val DEFAULT_AUDIO_CODEC = "opus"
        const val AUDIO_CODEC_ISAC = "ISAC"
        const val WEBRTC_LOGGING_LEVEL_NONE = 0
        const val WEBRTC_LOGGING_LEVEL_ERROR = 1
        const val WEBRTC_LOGGING_LEVEL_WARNING = 2
        const val WEBRTC_LOGGING_LEVEL_INFO = 3
        const val WEBRTC_LOGGING_LEVEL_VERBOSE = 4
        const val DEFAULT_CAPTURE_RESOLUTION_WIDTH = 1280
        const val DEFAULT_CAPTURE_RESOLUTION_HEIGHT = 720
        const val DEFAULT_CAPTURE_FRAME_RATE = 30

        const val DEFAULT_VIDEO_MAX_BITRATE_HD_KBPS = 2000
        const val DEFAULT_VIDEO_MAX_BITRATE_FULLHD_KBPS = 3000
    }
}
