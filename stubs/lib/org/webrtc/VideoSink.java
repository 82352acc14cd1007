// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
