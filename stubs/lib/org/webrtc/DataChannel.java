// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// The app opens no data channel; the type is named by PeerConnection.Observer.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
