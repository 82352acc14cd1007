package com.gartenex.webrtc

import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.lib.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * String forms of the signalling data: a session description is {"type":"offer|answer","sdp":…},
 * an ICE candidate {"type":"candidate","label":m-line index,"id":mid,"candidate":…}. Also the
 * field trials and the codec preference rewrites of an SDP text.
 */
object RTCHelper {
    const val CLASSNAME = "RTCHelper"

    private const val DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/"

    fun getFieldTrials(parameters: RTCParameters?): String {
        return if (parameters != null && parameters.disableWebRTCAGCAndHPF) DISABLE_WEBRTC_AGC_FIELDTRIAL else ""
    }

    /**
     * Null when the text is not a candidate in the form above.
     */
    fun getIceCandidate(candidateStr: String): IceCandidate? {
        return try {
            val json = JSONObject(candidateStr)
            IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"))
        } catch (e: JSONException) {
            Logger.e("${LogUtils.formatLogKey(CLASSNAME, "getIceCandidate")} not a candidate: $candidateStr")
            null
        }
    }

    fun getIceCandidateString(candidate: IceCandidate): String {
        return JSONObject().put("type", "candidate").put("label", candidate.sdpMLineIndex)
            .put("id", candidate.sdpMid).put("candidate", candidate.sdp).toString()
    }

    fun getSessionDescription(sdpStr: String): SessionDescription {
        val json = JSONObject(sdpStr)
        return SessionDescription(SessionDescription.Type.fromCanonicalForm(json.getString("type")),
            json.getString("sdp"))
    }

    fun getSessionDescriptionString(sdp: SessionDescription): String {
        return JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description).toString()
    }

    fun getPreferVp8(sdp: String): String = preferCodec(sdp, "VP8", false)

    fun getPreferVp9(sdp: String): String = preferCodec(sdp, "VP9", false)

    fun getPreferH264(sdp: String): String = preferCodec(sdp, "H264", false)

    fun getPreferISAC(sdp: String): String = preferCodec(sdp, "ISAC", true)

    /**
     * Moves the payload types of the codec to the front of the audio or video m-line; the text is
     * returned unchanged when it has no such m-line or codec.
     */
    private fun preferCodec(sdp: String, codec: String, isAudio: Boolean): String {
        val lines = sdp.split("\r\n").toMutableList()
        val mLineIndex = lines.indexOfFirst { it.startsWith(if (isAudio) "m=audio " else "m=video ") }
        if (mLineIndex < 0) {
            return sdp
        }
        val codecRegex = Regex("^a=rtpmap:(\\d+) $codec(/\\d+)+\\s*$")
        val payloadTypes = lines.mapNotNull { codecRegex.find(it)?.groupValues?.get(1) }
        if (payloadTypes.isEmpty()) {
            return sdp
        }
        // m=<media> <port> <proto> <payload types…>
        val parts = lines[mLineIndex].split(" ")
        if (parts.size <= 3) {
            return sdp
        }
        val others = parts.subList(3, parts.size).filter { it !in payloadTypes }
        lines[mLineIndex] = (parts.subList(0, 3) + payloadTypes + others).joinToString(" ")
        return lines.joinToString("\r\n")
    }
}
