// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// Opens no camera: starting and stopping capture report the camera events the engine would, and
// switching moves to the enumerator's next camera.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;

class Camera1Capturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler events;
    private volatile String deviceName;
    private boolean capturing;

    Camera1Capturer(CameraEnumerator enumerator, String deviceName, CameraEventsHandler events) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
        this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
    }

    /**
     * Unlike WebRTC's capturer, this one opens no camera and hands no frames to the observer
     * (initialize ignores its arguments). The opening and first-frame events fire at once, on the
     * calling thread.
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (events != null) {
            events.onCameraOpening(deviceName);
            events.onFirstFrameAvailable();
        }
    }

    @Override
    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            if (events != null) {
                events.onCameraClosed();
            }
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        deviceName = names[(Arrays.asList(names).indexOf(deviceName) + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }
}
