// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
