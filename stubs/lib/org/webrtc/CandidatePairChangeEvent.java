// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// The stand-in has a single candidate pair and never reports a change of it.
package org.webrtc;

public final class CandidatePairChangeEvent {
    CandidatePairChangeEvent() {
    }
}
