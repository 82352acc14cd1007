// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// The stand-in uses Unified Plan only, so it never hands out streams.
package org.webrtc;

public class MediaStream {
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
