// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// The stand-in reads cameras through android.hardware.Camera only, so it reports Camera2 as
// unsupported and callers take Camera1Enumerator.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
