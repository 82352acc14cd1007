// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
