// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// Keeps the chosen level; the stand-in engine writes no log of its own.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity severity = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        Logging.severity = severity;
    }
}
