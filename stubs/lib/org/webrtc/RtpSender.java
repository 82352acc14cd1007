// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// Parameters are kept as given; nothing is sent.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpSender {
    private volatile MediaStreamTrack track;
    private final List<String> streamIds;
    private volatile RtpParameters parameters;

    RtpSender(MediaStreamTrack track, List<String> streamIds) {
        this.track = track;
        this.streamIds = streamIds;
        List<RtpParameters.Encoding> encodings = new ArrayList<>();
        encodings.add(new RtpParameters.Encoding());
        this.parameters = new RtpParameters(encodings);
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    /** The msid stream id the SDP names: the first stream id, or "-" for none. */
    String streamId() {
        return streamIds == null || streamIds.isEmpty() ? "-" : streamIds.get(0);
    }
}
