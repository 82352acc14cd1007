// Stand-in for the native WebRTC engine (org.webrtc), which is Android-only and can't run here.
// No media and no network: offer, answer and candidates are strings. createOffer/createAnswer write a
// small SDP, setLocalDescription gathers one host candidate on loopback, and once both descriptions are
// set and a remote candidate is added the ICE and connection states move CHECKING -> CONNECTED.
// Observer and SdpObserver callbacks arrive on this connection's own signalling thread.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every offer, answer, description and candidate step runs as a task on one daemon thread, so the
 * state fields are touched by a single thread; nothing is sent or checked on a network, unlike the
 * engine, which gathers real candidates and runs connectivity checks.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }
    public enum IceGatheringState { GATHERING, COMPLETE }
    public enum TcpCandidatePolicy { DISABLED }
    public enum BundlePolicy { MAXBUNDLE }
    public enum RtcpMuxPolicy { REQUIRE }
    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }
    public enum KeyType { ECDSA }
    public enum IceTransportsType { ALL }
    public enum SdpSemantics { UNIFIED_PLAN }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    /** Kept as given; on loopback the stand-in needs no STUN or TURN server. */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public boolean enableDtlsSrtp;
        public IceTransportsType iceTransportsType;
        public SdpSemantics sdpSemantics;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onStandardizedIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onSelectedCandidatePairChanged(CandidatePairChangeEvent event);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Observer observer;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling");
        thread.setDaemon(true);
        return thread;
    });
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = randomText(4);
    private final String icePwd = randomText(24);
    /**
     * The advertised port is drawn from 49152 to 65535, but no socket is ever bound to it, unlike
     * the engine's host candidates.
     */
    private final int port = 49152 + RANDOM.nextInt(16384);
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    // Touched on the signalling thread only.
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean gathered;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, new ArrayList<>());
    }

    /** As under Unified Plan, each track gets a transceiver whose receiver holds a remote track of its kind. */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track == null) {
            throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
        }
        boolean video = track instanceof VideoTrack;
        MediaStreamTrack remote = video ? new VideoTrack("remote-" + track.id()) : new AudioTrack("remote-" + track.id());
        RtpSender sender = new RtpSender(track, streamIds);
        transceivers.add(new RtpTransceiver(
            video ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
            sender, new RtpReceiver(remote)));
        return sender;
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) {
            senders.add(transceiver.getSender());
        }
        return senders;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /** One media section per local track, then audio and video if the constraints ask to receive them. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            List<String[]> sections = new ArrayList<>();
            for (RtpTransceiver transceiver : transceivers) {
                sections.add(new String[] {trackKind(transceiver), String.valueOf(sections.size())});
            }
            for (String kind : new String[] {"audio", "video"}) {
                String key = "OfferToReceive" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
                if (asks(constraints, key) && !hasKind(sections, kind)) {
                    sections.add(new String[] {kind, String.valueOf(sections.size())});
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(sections, "actpass")));
        });
    }

    /** The answer mirrors the remote offer's media sections and mids. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                sdp(sections(remoteDescription.description), "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            if (!valid(sdp, sdpObserver)) {
                return;
            }
            localDescription = sdp;
            signal(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            // Candidates are gathered once per connection, so later descriptions add none, unlike
            // the engine, which gathers again on an ICE restart.
            if (!gathered) {
                gathered = true;
                List<String[]> sections = sections(sdp.description);
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate(sections.isEmpty() ? "0" : sections.get(0)[1], 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + iceUfrag));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            connectIfReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> {
            if (!valid(sdp, sdpObserver)) {
                return;
            }
            // No transceiver is made for the remote media sections and onTrack is never called,
            // unlike the engine under Unified Plan, which reports new remote tracks through
            // onTrack when a description is applied.
            remoteDescription = sdp;
            signal(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            connectIfReady();
        });
    }

    /** Refused, as by the engine, while there is no remote description. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || candidate == null) {
            return false;
        }
        signaling.execute(() -> {
            remoteCandidates.add(candidate);
            connectIfReady();
        });
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        signaling.execute(() -> {
            for (IceCandidate candidate : candidates) {
                remoteCandidates.removeIf(c -> c.sdp.equals(candidate.sdp));
            }
        });
        return true;
    }

    public void close() {
        signaling.execute(() -> {
            if (closed) {
                return;
            }
            closed = true;
            signal(SignalingState.CLOSED);
            iceState(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
    }

    public void dispose() {
        close();
        signaling.shutdown();
    }

    private void connectIfReady() {
        // One remote candidate is enough to report CONNECTED, with no checks run, and the states
        // never move to DISCONNECTED or FAILED afterwards, unlike the engine.
        if (connected || closed || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) {
            return;
        }
        connected = true;
        iceState(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        iceState(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private void iceState(IceConnectionState state) {
        observer.onIceConnectionChange(state);
        observer.onStandardizedIceConnectionChange(state);
    }

    private void signal(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private boolean valid(SessionDescription sdp, SdpObserver sdpObserver) {
        // Only a leading v=0 is checked, unlike the engine, which parses the whole SDP and refuses
        // malformed text.
        if (closed || sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
            sdpObserver.onSetFailure(closed ? "The peer connection is closed." : "Failed to parse SessionDescription.");
            return false;
        }
        return true;
    }

    private String sdp(List<String[]> sections, String setup) {
        StringBuilder text = new StringBuilder("v=0\r\no=- ").append(sessionId)
            .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (String[] section : sections) {
            text.append(' ').append(section[1]);
        }
        text.append("\r\n");
        for (String[] section : sections) {
            boolean video = "video".equals(section[0]);
            text.append("m=").append(section[0]).append(video ? " 9 UDP/TLS/RTP/SAVPF 96 98 102" : " 9 UDP/TLS/RTP/SAVPF 111 103")
                .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(iceUfrag).append("\r\na=ice-pwd:").append(icePwd)
                .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(section[1]).append("\r\n");
            RtpSender sender = senderOf(section[0]);
            text.append(sender == null ? "a=recvonly\r\n" : "a=sendrecv\r\na=msid:" + sender.streamId() + " " + sender.track().id() + "\r\n");
            text.append("a=rtcp-mux\r\n").append(video
                ? "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:102 H264/90000\r\n"
                : "a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n");
        }
        return text.toString();
    }

    /** Each media section of an SDP text as {kind, mid}; the mid defaults to the section's index. */
    private static List<String[]> sections(String sdp) {
        List<String[]> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sections.add(new String[] {line.substring(2).split(" ")[0], String.valueOf(sections.size())});
            } else if (line.startsWith("a=mid:") && !sections.isEmpty()) {
                sections.get(sections.size() - 1)[1] = line.substring(6).trim();
            }
        }
        return sections;
    }

    private RtpSender senderOf(String kind) {
        for (RtpTransceiver transceiver : transceivers) {
            if (trackKind(transceiver).equals(kind)) {
                return transceiver.getSender();
            }
        }
        return null;
    }

    private static String trackKind(RtpTransceiver transceiver) {
        return transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
    }

    private static boolean hasKind(List<String[]> sections, String kind) {
        for (String[] section : sections) {
            if (section[0].equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private static boolean asks(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (pair.getKey().equals(key)) {
                    return "true".equals(pair.getValue());
                }
            }
        }
        return false;
    }

    private static String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }
}
