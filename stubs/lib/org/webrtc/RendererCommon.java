// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
package org.webrtc;

public class RendererCommon {
    /** Renderer callbacks; the app passes none. */
    public interface RendererEvents {
    }

    public enum ScalingType { SCALE_ASPECT_FIT }
}
