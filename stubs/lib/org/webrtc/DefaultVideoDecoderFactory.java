// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// No codecs: the stand-in carries no video.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
