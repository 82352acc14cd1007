// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// No EGL here: the context is a plain token that renderers and helpers are handed.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
