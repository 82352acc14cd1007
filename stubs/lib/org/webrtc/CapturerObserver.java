// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// Captured frames would go through it; the stand-in captures none.
package org.webrtc;

public interface CapturerObserver {
}
