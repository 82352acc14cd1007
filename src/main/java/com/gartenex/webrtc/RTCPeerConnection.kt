/*
 * Wraps the WebRTC Android library in one object that builds a peer connection factory and a peer
 * connection with local camera video and microphone audio, and drives offer/answer and ICE
 * exchange as strings passed to and from an events listener. The constructor initializes the
 * library globally; callers then run createPeerConnectionFactory, setupPeerConnection, call or
 * answer, setRemoteDescription and addRemoteIceCandidate, and finally close. Every operation that
 * changes state posts a Runnable to one single-thread executor, and the library's observer
 * callbacks mostly post their work there too, so most field changes happen on that thread in
 * submission order. Errors are latched in isPeerError: the first is reported and later guarded
 * operations do nothing. Remote ICE candidates are buffered until drainCandidates releases them.
 */
package com.gartenex.webrtc

import android.content.Context
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CandidatePairChangeEvent
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Peer connection client implementation.
 */
class RTCPeerConnection(context: Context, eglBase: EglBase,
                        events: RTCPeerConnectionEvents?, rtcParameters: RTCParameters) {
    /**
     * The one worker thread that runs every posted operation and callback task. Because there is
     * only one, a Runnable posted from inside another one, as drainCandidates and logDebug(false,
     * ...) do, runs after the current task finishes and never alongside it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    private val uiHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Stored from the constructor; createJavaAudioDevice and createLocalVideoTrack use it, the
     * former through !!, so it must stay non-null for the object's lifetime.
     */
    private var appContext: Context? = null

    /**
     * EGL context shared by the encoder and decoder factories and by each capture texture helper.
     * It is supplied by the caller yet released by close, at most once because of eglBaseReleased.
     */
    private var rootEglBase: EglBase? = null

    /**
     * Filled once by the constructor with the default display's real size, if a display is
     * present.
     */
    private val displayMetrics: DisplayMetrics = DisplayMetrics()

    /**
     * Capture format last used by createLocalVideoTrack, kept so startVideoSource can restart the
     * capturer at the same width, height and frame rate. All three stay 0 until a local video
     * track has been built.
     */
    private var videoCaptureWidth = 0
    private var videoCaptureHeight = 0
    private var videoCaptureFramerate = 0
    /**
     * Whether the capturer is taken to be running. stopVideoSource acts only when it is true and
     * startVideoSource only when it is false, so repeated calls do not stop or start twice; both
     * teardown paths set it false.
     */
    private var videoCapturerEnabled = true
    /**
     * Enable state given to each new local video track; recreateVideoCapturer forces it back to
     * true, and setVideoEnabled does not change it.
     */
    private var localVideoEnabled = true
    /**
     * Wanted microphone state. toggleLocalAudio flips it even when no audio track exists, and
     * createLocalAudioTrack applies it, so a toggle made before setup carries over to the first
     * track.
     */
    private var localAudioEnabled = true
    /**
     * Set while toggleLocalAudio applies a change; a toggle that finds it set is dropped.
     */
    private var localAudioSwitching = false
    /**
     * Enable state for local and remote video set by setVideoEnabled; setupPeerConnection also
     * applies it to the remote track it finds.
     */
    private var renderVideo = true

    /**
     * A fresh helper is created by every createLocalVideoTrack call and disposed by
     * videoCapturerError or close.
     */
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Render targets passed to setupPeerConnection. The local sink is attached to each new local
     * track; close clears the targets of both sinks and drops them.
     */
    private var localVideoSink: RTCVideoSink? = null
    private var remoteVideoSink: RTCVideoSink? = null
    internal var events: RTCPeerConnectionEvents? = null
    /**
     * Visible within the module. setupPeerConnection and recreateVideoCapturer set it;
     * videoCapturerError and close stop, dispose and null it.
     */
    internal var videoCapturer: VideoCapturer? = null
    private var localVideoSource: VideoSource? = null
    private var localAudioSource: AudioSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var remoteVideoTrack: VideoTrack? = null
    /**
     * Two sender references for the same video: localVideoSender comes from findVideoSender
     * scanning the senders and is the one setVideoMaxBitrate configures, while localVideoRtpSender
     * is what addTrack returned and is what videoCapturerError detaches the track from.
     */
    private var localVideoSender: RtpSender? = null
    private var localVideoRtpSender: RtpSender? = null

    private var peerFactoryOptions: PeerConnectionFactory.Options? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Null until setupPeerConnection and again after close. Negotiation and candidate operations
     * check it and either do nothing or buffer when it is null.
     */
    internal var peerConnection: PeerConnection? = null
    private var rtcParameters: RTCParameters? = null

    /**
     * Created once in the constructor and reused for every connection and every offer, answer and
     * description call.
     */
    private val peerObserver: PeerConnectionObserver
    internal val sdpObserver: PeerConnectionSdpObserver

    /**
     * Rebuilt by setupIceServers during createPeerConnectionFactory and read by
     * createPeerConnection, so the factory step has to run before setupPeerConnection for the
     * servers to apply.
     */
    private val iceServers: MutableList<PeerConnection.IceServer>
    private val audioConstraints: MediaConstraints
    private val sdpConstraints: MediaConstraints
    /**
     * Holds the one stream label; the audio track is added under it, while the video track is
     * added without any label.
     */
    private val mediaStreamLabels: MutableList<String>

    /**
     * Set by the SDP observer when the first local description is created; while it is non-null
     * any further created description is dropped. close clears both this and remoteSdp.
     */
    internal var localSdp: SessionDescription? = null
    internal var remoteSdp: SessionDescription? = null
    /**
     * Local candidates awaiting delivery; drainCandidates posts them to the listener as strings
     * and empties the list.
     */
    internal var localIceCandidates: MutableList<IceCandidate>
    /**
     * Remote candidates that arrived before the first drain. setupPeerConnection empties it, so
     * only candidates posted after setup reach the connection.
     */
    private var remoteIceCandidates: MutableList<IceCandidate>

    /**
     * Set only when the library initialization in the constructor succeeds;
     * createPeerConnectionFactory, setupPeerConnection and recreateVideoCapturer refuse to run
     * without it.
     */
    private var isPeerInitialized = false
    private var isPeerFactoryCreated = false
    private var isPeerConnectionCreated = false

    /**
     * False until drainCandidates first runs. While false, addRemoteIceCandidate buffers
     * candidates instead of applying them; setupPeerConnection sets it back to false for a new
     * connection.
     */
    private var remoteCandidateDrained = false
    /**
     * Error latch. The first reported error sets it and later reports are swallowed; call, answer,
     * setRemoteDescription, setVideoMaxBitrate and, once a connection exists, the candidate
     * methods do nothing while it is set. Only close clears it.
     */
    internal var isPeerError: Boolean = false

    private var isSwappedFeeds = false
    /**
     * Guards the EglBase release in close so a second close does not release it again.
     */
    private var eglBaseReleased = false

    /**
     * Set to true by call and to false by answer, right after the offer or answer is requested
     * rather than when it completes.
     */
    internal var isInitiator: Boolean = false

    internal var cameraSwitching = false

    /**
     * Starts true; isUseFrontFacingCamera reads it directly on the caller's thread without going
     * through the executor.
     */
    internal var isFrontFacingCamera: Boolean = true

    // Peer connection events.
    interface RTCPeerConnectionEvents {
        fun onPeerConnectionInitialized()
        fun onPeerConnectionFactoryCreated()
        fun onPeerConnectionCreated()
        /**
         * Called at the end of close and also directly from the SDP observer on create or set
         * failure, where nothing is torn down.
         */
        fun onPeerConnectionClosed()
        fun onPeerConnectionLocalDescription(sdpInitString: String)
        fun onPeerConnectionIceCandidate(iceCandidateInitString: String)
        fun onPeerConnectionIceCandidatesRemoved(candidateStrs: Array<String>)
        fun onPeerConnectionRemoteDescription(sdpInitString: String)
        fun onPeerConnectionIceConnected()
        fun onPeerConnectionIceDisconnected()
        fun onPeerConnectionConnected()
        fun onPeerConnectionDisconnected()
        /**
         * Receives at most one error until close clears isPeerError, because reportError and
         * reportErrorWithException check and set that latch.
         */
        fun onPeerConnectionError(ex: RTCException)
        fun onPeerConnectionCameraSwitched(isFrontFacing: Boolean)
        /**
         * Both log callbacks get the class TAG as fileName and a method tag, sometimes prefixed
         * with an observer name, as funcName.
         */
        fun onPeerConnectionLogDebug(fileName: String, funcName: String, message: String)
        fun onPeerConnectionLogError(fileName: String, funcName: String, message: String)
        fun onPeerConnectionLocalAudioToggled(enabled: Boolean)
    }

    /**
     * Runs on the caller's thread. It stores the arguments, fills the audio and SDP constraints
     * and the stream label, reads display metrics, then initializes the library globally with
     * field trials built from rtcParameters. A failure is reported through reportError(false), so
     * the listener hears of it later on the executor, and isPeerInitialized stays false, which
     * blocks all later setup.
     */
    init {
        this.appContext = context
        this.rootEglBase = eglBase
        this.events = events
        this.rtcParameters = rtcParameters
        peerFactoryOptions = PeerConnectionFactory.Options()
        // Copy-on-write, so an iteration sees a snapshot even if setupIceServers rebuilds the list
        // meanwhile.
        iceServers = CopyOnWriteArrayList<PeerConnection.IceServer>()
        audioConstraints = MediaConstraints()
        sdpConstraints = MediaConstraints()
        peerObserver = PeerConnectionObserver()
        sdpObserver = PeerConnectionSdpObserver()
        mediaStreamLabels = java.util.concurrent.CopyOnWriteArrayList<String>()
        localIceCandidates = java.util.ArrayList<IceCandidate>()
        remoteIceCandidates = java.util.ArrayList<IceCandidate>()

        // Ignore ethernet and loopback network adapters.
        peerFactoryOptions!!.networkIgnoreMask = 17

        // These four mandatory processing constraints go to createAudioSource in
        // createLocalAudioTrack.
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("googAutoGainControl", "true"))
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("googHighpassFilter", "true"))
        audioConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))

        // Used for both createOffer and createAnswer, asking to receive audio and video from the
        // peer.
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        sdpConstraints.mandatory.add(
            MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))

        mediaStreamLabels.add(kStreamTrackId)

        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // defaultDisplay is nullable here, so metrics are read only when a display object is
        // returned.
        val dm: Display? = wm.defaultDisplay
        if (dm != null) {
            @Suppress("DEPRECATION")
            dm.getRealMetrics(this.displayMetrics)
        }

        try {
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext!!)
                    .setFieldTrials(RTCHelper.getFieldTrials(rtcParameters))
                    .createInitializationOptions()
            )
            isPeerInitialized = true
            // The listener is told synchronously, before the constructor returns, so it may run
            // before the caller holds the new object.
            if (this.events != null) {
                events!!.onPeerConnectionInitialized()
            }
        } catch (ex: Exception) {
            // Posted rather than reported inline; it still sets the error latch, so later
            // operations on this object report nothing further.
            reportError(false, RTCErrorCode.PEER_FACTORY_INITIALIZE_FAIL.rawValue,
                ex.message ?: "Initialize PeerConnectionFactory fail.")
        }
    }

    /**
     * First step after construction. It rebuilds the ICE server list and builds the factory on the
     * executor; setupPeerConnection depends on both. The call inside is the private no-argument
     * overload. An RTCException keeps its own code, while any other exception is reported as
     * PEER_CONNECTION_CREATE_FAIL.
     */
    fun createPeerConnectionFactory(additionalIceServers: List<RTCIceServer>) {
        executor.execute(object: Runnable {
            override fun run() {
                if (isPeerInitialized) {
                    try {
                        this@RTCPeerConnection.setupIceServers(additionalIceServers)
                        this@RTCPeerConnection.createPeerConnectionFactory()
                    } catch (ex: Exception) {
                        if (ex is RTCException) {
                            reportErrorWithException(true, ex)
                        } else {
                            reportError(true, RTCErrorCode.PEER_CONNECTION_CREATE_FAIL.rawValue,
                                ex.message ?: "Setup peer connection fail.")
                        }
                    }
                } else {
                    reportError(true, RTCErrorCode.PEER_NOT_INITIALIZED.rawValue,
                        "Object is not initialized.")
                }
            }
        })
    }

    /**
     * Builds the connection and its media on the executor in a fixed order: store sinks and
     * capturer, reset remote candidate buffering, create the connection, add the local video track
     * and hook up the remote video track when video is on, add the audio track under the stream
     * label, then locate the video sender. findVideoSender must come after the tracks are added
     * because it scans the connection's senders. onPeerConnectionCreated fires only when no
     * exception was thrown.
     */
    fun setupPeerConnection(videoCapturer: VideoCapturer, localVideoSink: RTCVideoSink,
                            remoteVideoSink: RTCVideoSink) {
        executor.execute(object: Runnable {
            override fun run() {
                if (isPeerInitialized) {
                    try {
                        var videoCall = true
                        // Video defaults to on when rtcParameters is null.
                        if (this@RTCPeerConnection.rtcParameters != null) {
                            videoCall = this@RTCPeerConnection.rtcParameters!!.videoCallEnabled
                        }

                        logDebug(true, "setupPeerConnection", "video call enabled: $videoCall")

                        this@RTCPeerConnection.localVideoSink = localVideoSink
                        this@RTCPeerConnection.remoteVideoSink = remoteVideoSink
                        this@RTCPeerConnection.videoCapturer = videoCapturer

                        // Discards candidates left from a previous connection and re-arms
                        // buffering, so candidates for this connection wait for the next drain.
                        remoteIceCandidates.clear()
                        remoteCandidateDrained = false

                        this@RTCPeerConnection.createPeerConnection()

                        if (videoCall && this@RTCPeerConnection.videoCapturer != null) {
                            localVideoRtpSender = peerConnection?.addTrack(
                                createLocalVideoTrack(this@RTCPeerConnection.videoCapturer!!))
                            // The remote track is taken from the video transceiver's receiver
                            // right after addTrack, before any remote description; onTrack only
                            // logs, so this is where the remote track gets bound to
                            // remoteVideoSink.
                            remoteVideoTrack = getRemoteVideoTrack()
                            if (remoteVideoTrack != null) {
                                // Applies the current setVideoEnabled state, so a call set up
                                // while video is off starts with remote video off.
                                remoteVideoTrack!!.setEnabled(this@RTCPeerConnection.renderVideo)
                            }
                            if (remoteVideoTrack != null) {
                                remoteVideoTrack!!.addSink(remoteVideoSink)
                            }
                        }

                        if (peerConnection != null) {
                            peerConnection!!.addTrack(createLocalAudioTrack(), this@RTCPeerConnection.mediaStreamLabels)
                        }

                        // Runs after both addTrack calls so the video sender already exists for
                        // setVideoMaxBitrate.
                        if (videoCall) {
                            this@RTCPeerConnection.findVideoSender()
                        }

                        if (this@RTCPeerConnection.events != null) {
                            events!!.onPeerConnectionCreated()
                        }
                    } catch (ex: Exception) {
                        if (ex is RTCException) {
                            reportErrorWithException(true, ex)
                        } else {
                            reportError(true, RTCErrorCode.PEER_CONNECTION_CREATE_FAIL.rawValue,
                                ex.message ?: "Setup peer connection fail.")
                        }
                    }
                } else {
                    reportError(true, RTCErrorCode.PEER_NOT_INITIALIZED.rawValue,
                        "Object is not initialized.")
                }
            }
        })
    }

    /**
     * Runs on the executor and tears down local video only; the connection and audio stay
     * up. The order is: disable the track, detach the sink, dispose the track, then the source,
     * the capturer and the texture helper. Each step is caught separately so one failure does not
     * skip the rest. recreateVideoCapturer can rebuild video afterwards.
     */
    fun videoCapturerError() {
        executor.execute(object: Runnable { override fun run() {
        if (localVideoTrack != null) {
            try {
                logDebug(true, "videoCapturerError", "stop local video track.")
                if (localVideoTrack != null) {
                    localVideoTrack!!.setEnabled(false)
                }
                logDebug(true, "videoCapturerError", "remove local video track.")
                if (localVideoTrack != null) {
                    localVideoTrack!!.removeSink(localVideoSink)
                }
                logDebug(true, "videoCapturerError", "dispose local video track.")
                if (localVideoRtpSender != null) {
                    // setTrack with takeOwnership false detaches the track from the sender without
                    // handing it over, so disposing it just below is left to this code.
                    localVideoRtpSender!!.setTrack(null, false)
                }
                if (localVideoTrack != null) {
                    localVideoTrack!!.dispose()
                }
                localVideoTrack = null
                localVideoRtpSender = null
                // Clearing both senders makes setVideoMaxBitrate a no-op until
                // recreateVideoCapturer finds a new one.
                localVideoSender = null
            } catch (ex: Exception) {
                logError(true, "videoCapturerError",
                    "stop local video track fail. error: " + (ex.message ?: ""))
            }
        }

        logDebug(true, "videoCapturerError", "Closing local video source.")
        if (localVideoSource != null) {
            try {
                if (localVideoSource != null) {
                    localVideoSource!!.dispose()
                }
                localVideoSource = null
            } catch (ex: Exception) {
                logError(true, "videoCapturerError",
                    "Close local video source fail. error: " + (ex.message ?: ""))
            }
        }

        if (videoCapturer != null) {
            logDebug(true, "videoCapturerError", "Stop local video capturer.")
            try {
                if (videoCapturer != null) {
                    videoCapturer!!.stopCapture()
                }
            } catch (ex: InterruptedException) {
                logError(true, "videoCapturerError",
                    "Stop local video capturer fail. error: " + (ex.message ?: ""))
            } catch (ex: Exception) {
                logError(true, "videoCapturerError",
                    "Stop local video capturer fail. error: " + (ex.message ?: ""))
            }
            // Marked stopped whether or not stopCapture threw.
            videoCapturerEnabled = false
            try {
                if (videoCapturer != null) {
                    videoCapturer!!.dispose()
                }
                // Nulled only after dispose returns; if dispose throws, the field keeps the
                // capturer.
                videoCapturer = null
            } catch (ex: Exception) {
                logError(true, "videoCapturerError",
                    "Dispose local video capturer fail. error: " + (ex.message ?: ""))
            }
        }

        logDebug(true, "videoCapturerError", "Closing surface texture helper.")
        if (surfaceTextureHelper != null) {
            try {
                if (surfaceTextureHelper != null) {
                    surfaceTextureHelper!!.dispose()
                }
                surfaceTextureHelper = null
            } catch (ex: Exception) {
                logError(true, "videoCapturerError",
                    "Close surface texture helper fail. error: " + (ex.message ?: ""))
            }
        }
        } })
    }

    /**
     * Rebuilds local video on the existing connection after videoCapturerError: it stores the new
     * capturer, forces local video on, adds a new track built by createLocalVideoTrack, then looks
     * up the sender again. Audio and remote video are untouched. findVideoSender takes the first
     * sender holding a video track; videoCapturerError set the old sender's track to null, so the
     * new sender is the one found. Without that prior teardown the old sender could still be found
     * first.
     */
    fun recreateVideoCapturer(videoCapturer: VideoCapturer) {
        executor.execute(object: Runnable {
            override fun run() {
                if (isPeerInitialized) {
                    try {
                        this@RTCPeerConnection.videoCapturer = videoCapturer
                        logDebug(true, "recreateVideoCapturer", "recreate local video track.")
                        localVideoEnabled = true
                        localVideoRtpSender = peerConnection?.addTrack(
                            createLocalVideoTrack(this@RTCPeerConnection.videoCapturer!!))
                        findVideoSender()
                    } catch (ex: Exception) {
                        if (ex is RTCException) {
                            reportErrorWithException(true, ex)
                        } else {
                            reportError(true, RTCErrorCode.PEER_CONNECTION_CREATE_FAIL.rawValue,
                                ex.message ?: "Setup peer connection fail.")
                        }
                    }
                } else {
                    reportError(true, RTCErrorCode.PEER_NOT_INITIALIZED.rawValue,
                        "Object is not initialized.")
                }
            }
        })
    }

    /**
     * Tears everything down on the executor: the connection, the local video track and source, the
     * local audio track and source, the remote video track, the capturer, the texture helper, both
     * sinks, the factory, the stored descriptions and the error latch, and finally the caller's
     * EglBase, then notifies onPeerConnectionClosed. Most steps catch and log their own exception
     * so later steps still run. Buffered candidates and remoteCandidateDrained are left as they
     * are; setupPeerConnection resets the remote ones.
     */
    fun close() {
        executor.execute(object: Runnable {
            override fun run() {
                logDebug(true, "close", "Closing peer connection.")
                if (peerConnection != null) {
                    try {
                        if (peerConnection != null) {
                            peerConnection!!.dispose()
                            this@RTCPeerConnection.peerConnection = null
                        }
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "close peer connection fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Stopping local video track.")
                if (this@RTCPeerConnection.localVideoTrack != null) {
                    try {
                        logDebug(true, "close", "stop local video track.")
                        if (this@RTCPeerConnection.localVideoTrack != null) {
                            this@RTCPeerConnection.localVideoTrack!!.setEnabled(false)
                        }
                        logDebug(true, "close", "remove local video track.")
                        if (this@RTCPeerConnection.localVideoTrack != null) {
                            this@RTCPeerConnection.localVideoTrack!!.removeSink(this@RTCPeerConnection.localVideoSink)
                        }
                        logDebug(false, "close", "dispose local video track.")
                        if (this@RTCPeerConnection.localVideoTrack != null) {
                            this@RTCPeerConnection.localVideoTrack!!.dispose()
                        }
                        this@RTCPeerConnection.localVideoTrack = null
                        this@RTCPeerConnection.localVideoRtpSender = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "stop local video track fail. error: " + (ex.message ?: ""))
                    }
                }

                if (this@RTCPeerConnection.localVideoSource != null) {
                    try {
                        this@RTCPeerConnection.localVideoSource!!.dispose()
                        this@RTCPeerConnection.localVideoSource = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "close local video source fail. error: " + (ex.message ?: ""))
                    }
                }

                if (this@RTCPeerConnection.localAudioTrack != null) {
                    try {
                        this@RTCPeerConnection.localAudioTrack!!.dispose()
                        this@RTCPeerConnection.localAudioTrack = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "dispose local audio track fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Closing local audio source.")
                if (this@RTCPeerConnection.localAudioSource != null) {
                    try {
                        if (this@RTCPeerConnection.localAudioSource != null) {
                            this@RTCPeerConnection.localAudioSource!!.dispose()
                        }
                        this@RTCPeerConnection.localAudioSource = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "close local audio source fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Stopping remote video track.")
                if (this@RTCPeerConnection.remoteVideoTrack != null) {
                    try {
                        logDebug(true, "close", "remove remote video track.")
                        if (this@RTCPeerConnection.remoteVideoTrack != null) {
                            this@RTCPeerConnection.remoteVideoTrack!!.removeSink(this@RTCPeerConnection.remoteVideoSink)
                        }
                        logDebug(true, "close", "dispose remote video track.")
                        if (this@RTCPeerConnection.remoteVideoTrack != null) {
                            this@RTCPeerConnection.remoteVideoTrack!!.dispose()
                        }
                        this@RTCPeerConnection.remoteVideoTrack = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "stop remote video track fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Stopping local video capturer.")
                if (this@RTCPeerConnection.videoCapturer != null) {
                    try {
                        if (this@RTCPeerConnection.videoCapturer != null) {
                            this@RTCPeerConnection.videoCapturer!!.stopCapture()
                        }
                    } catch (ex: InterruptedException) {
                        logError(true, "close", "Stop local video capturer fail. error: " + (ex.message ?: ""))
                    } catch (ex: Exception) {
                        logError(true, "close", "Stop local video capturer fail. error: " + (ex.message ?: ""))
                    }
                    videoCapturerEnabled = false
                    try {
                        if (this@RTCPeerConnection.videoCapturer != null) {
                            this@RTCPeerConnection.videoCapturer!!.dispose()
                        }
                        this@RTCPeerConnection.videoCapturer = null
                    } catch (ex: Exception) {
                        logError(true, "close", "dispose local video capturer fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Closing surface texture helper.")
                if (this@RTCPeerConnection.surfaceTextureHelper != null) {
                    try {
                        if (this@RTCPeerConnection.surfaceTextureHelper != null) {
                            this@RTCPeerConnection.surfaceTextureHelper!!.dispose()
                        }
                        this@RTCPeerConnection.surfaceTextureHelper = null
                    } catch (ex: Exception) {
                        logError(true, "close",
                            "Close surface texture helper fail. error: " + (ex.message ?: ""))
                    }
                }

                logDebug(true, "close", "Closing local video sink.")
                if (this@RTCPeerConnection.localVideoSink != null) {
                    this@RTCPeerConnection.localVideoSink!!.setTarget(null)
                }
                this@RTCPeerConnection.localVideoSink = null

                logDebug(true, "close", "Closing local video sink.")
                if (this@RTCPeerConnection.remoteVideoSink != null) {
                    this@RTCPeerConnection.remoteVideoSink!!.setTarget(null)
                }
                this@RTCPeerConnection.remoteVideoSink = null

                logDebug(true, "close", "Closing peer connection factory.")
                // With the factory disposed, a new session on this object has to start again from
                // createPeerConnectionFactory.
                if (this@RTCPeerConnection.peerConnectionFactory != null) {
                    if (this@RTCPeerConnection.peerConnectionFactory != null) {
                        this@RTCPeerConnection.peerConnectionFactory!!.dispose()
                    }
                    this@RTCPeerConnection.peerConnectionFactory = null
                }

                logDebug(true, "close", "Clear data.")
                this@RTCPeerConnection.localSdp = null
                this@RTCPeerConnection.remoteSdp = null
                // Clearing the latch lets errors be reported again on this object.
                this@RTCPeerConnection.isPeerError = false

                logDebug(true, "close", "Closing EglBase.")
                // The flag keeps a second close from releasing the EglBase twice; the reference
                // itself is kept.
                if (!eglBaseReleased && this@RTCPeerConnection.rootEglBase != null) {
                    try {
                        logDebug(true, "close",
                            "EglBase context: " + (if (this@RTCPeerConnection.rootEglBase != null) this@RTCPeerConnection.rootEglBase!!.eglBaseContext else null))
                        if (this@RTCPeerConnection.rootEglBase != null) {
                            this@RTCPeerConnection.rootEglBase!!.release()
                        }
                        eglBaseReleased = true
                    } catch (ex: Exception) {
                        logError(true, "close", ex.message ?: "Release EglBase fail.")
                    }
                }

                logDebug(true, "close", "Closing peer connection done.")

                if (this@RTCPeerConnection.events != null) {
                    events!!.onPeerConnectionClosed()
                }
            }
        })
    }

    /**
     * Requests an offer; the result arrives in sdpObserver.onCreateSuccess on a library thread.
     * Refused when there is no connection or an error is latched; in the latched case reportError
     * is already blocked, so the listener hears nothing more.
     */
    fun call() {
        executor.execute(object: Runnable {
            override fun run() {
                if (this@RTCPeerConnection.peerConnection == null || this@RTCPeerConnection.isPeerError) {
                    reportError(true, RTCErrorCode.PEER_CONNECTION_NOT_CREATED.rawValue,
                        "Peer connection is not created.")
                } else {
                    if (this@RTCPeerConnection.peerConnection != null) {
                        this@RTCPeerConnection.peerConnection!!.createOffer(
                            this@RTCPeerConnection.sdpObserver,
                            this@RTCPeerConnection.sdpConstraints)
                    }
                    isInitiator = true
                }
            }
        })
    }

    /**
     * Same as call but requests an answer, which needs the peer's offer already applied; posting
     * setRemoteDescription before answer keeps them in that order on the executor. It also ends up
     * in onCreateSuccess, where a non-null localSdp makes the answer be dropped.
     */
    fun answer() {
        executor.execute(object: Runnable {
            override fun run() {
                if (this@RTCPeerConnection.peerConnection == null || this@RTCPeerConnection.isPeerError) {
                    reportError(true, RTCErrorCode.PEER_CONNECTION_NOT_CREATED.rawValue,
                        "Peer connection is not created.")
                } else {
                    if (this@RTCPeerConnection.peerConnection != null) {
                        this@RTCPeerConnection.peerConnection!!.createAnswer(
                            this@RTCPeerConnection.sdpObserver,
                            this@RTCPeerConnection.sdpConstraints)
                    }
                    isInitiator = false
                }
            }
        })
    }

    /**
     * Parses the string with RTCHelper.getIceCandidate and ignores it when that yields null.
     * Before the first drain, candidates are buffered whether or not a connection exists; after it
     * they go straight to the connection. With a live connection and a latched error, candidates
     * are dropped, and with no connection after draining they are dropped too.
     */
    fun addRemoteIceCandidate(candidateStr: String) {
        executor.execute(object: Runnable {
            override fun run() {
                if (peerConnection != null) {
                    if (!this@RTCPeerConnection.isPeerError) {
                        val candidate: IceCandidate? = RTCHelper.getIceCandidate(candidateStr)
                        if (candidate != null) {
                            if (!remoteCandidateDrained) {
                                remoteIceCandidates.add(candidate)
                            } else {
                                if (peerConnection != null) {
                                    peerConnection!!.addIceCandidate(candidate)
                                }
                            }
                        }
                    }
                } else {
                    if (!remoteCandidateDrained) {
                        val candidate: IceCandidate? = RTCHelper.getIceCandidate(candidateStr)
                        if (candidate != null) {
                            remoteIceCandidates.add(candidate)
                        }
                    }
                }
            }
        })
    }

    /**
     * Drains first, so every buffered remote candidate has been applied before any removal is
     * requested, and later candidates then go straight in. Strings that fail to parse are skipped,
     * and nothing is sent when none parse.
     */
    fun removeRemoteIceCandidates(candidateStrs: Array<String>) {
        executor.execute(object: Runnable {
            override fun run() {
                if (peerConnection != null && !this@RTCPeerConnection.isPeerError) {
                    this@RTCPeerConnection.drainCandidates()

                    val arr: MutableList<IceCandidate> = java.util.ArrayList<IceCandidate>()
                    for (candidateStr in candidateStrs) {
                        val candidate: IceCandidate? = RTCHelper.getIceCandidate(candidateStr)
                        if (candidate != null) {
                            arr.add(candidate)
                        }
                    }

                    val candidates = arr.toTypedArray()
                    if (candidates.isNotEmpty() && peerConnection != null) {
                        peerConnection!!.removeIceCandidates(candidates)
                    }
                }
            }
        })
    }

    /**
     * Parses the string, rewrites its SDP to prefer the configured codecs, stores the result as
     * remoteSdp and applies it; completion comes back through sdpObserver.onSetSuccess or
     * onSetFailure. The description is logged before the rewrite. Nothing happens without a
     * connection or once an error is latched.
     */
    fun setRemoteDescription(sdpStr: String) {
        executor.execute(object: Runnable {
            override fun run() {
                if (peerConnection != null && !this@RTCPeerConnection.isPeerError) {
                    val sdp: SessionDescription = RTCHelper.getSessionDescription(sdpStr)
                    val preferredDescription: String =
                        this@RTCPeerConnection.formatPreferSdpDescription(sdp.description)
                    logDebug(true, "setRemoteDescription", "remote sdp type: ${sdp.type}")
                    logDebug(
                        true, "setRemoteDescription", "remote sdp description: ${sdp.description}")

                    logDebug(true, "setRemoteDescription", "Set remote SDP.")
                    val remoteDescription = SessionDescription(sdp.type, preferredDescription)
                    remoteSdp = remoteDescription
                    if (peerConnection != null) {
                        peerConnection!!.setRemoteDescription(sdpObserver, remoteDescription)
                    }
                }
            }
        })
    }

    /**
     * Delegated to SwitchCameraTask on the executor, which keeps the switch ordered with the other
     * operations.
     */
    fun switchCamera() {
        executor.execute(SwitchCameraTask(this, "switchCamera"))
    }

    fun isUseFrontFacingCamera(): Boolean {
        return isFrontFacingCamera
    }

    /**
     * The wanted state flips even when no audio track exists yet; the listener is told only when a
     * track received the change.
     */
    fun toggleLocalAudio() {
        executor.execute(object: Runnable {
            override fun run() {
                if (!localAudioSwitching) {
                    localAudioSwitching = true
                    localAudioEnabled = !localAudioEnabled

                    if (localAudioTrack != null) {
                        localAudioTrack!!.setEnabled(localAudioEnabled)
                        if (this@RTCPeerConnection.events != null) {
                            events!!.onPeerConnectionLocalAudioToggled(localAudioEnabled)
                        }
                        localAudioSwitching = false
                    } else {
                        localAudioSwitching = false
                    }
                }
            }
        })
    }

    /**
     * Read on the caller's thread, so it may not yet include a toggle still queued on the
     * executor.
     */
    fun isLocalAudioEnabled(): Boolean {
        return localAudioEnabled
    }

    /**
     * Applies to the current local and remote video tracks. A remote track found later gets this
     * state in setupPeerConnection, but a later local track takes localVideoEnabled instead.
     */
    fun setVideoEnabled(enabled: Boolean) {
        executor.execute(object: Runnable {
            override fun run() {
                renderVideo = enabled

                if (localVideoTrack != null) {
                    localVideoTrack!!.setEnabled(renderVideo)
                }

                if (remoteVideoTrack != null) {
                    remoteVideoTrack!!.setEnabled(renderVideo)
                }
            }
        })
    }

    fun isVideoEnabled(): Boolean {
        return renderVideo
    }

    /**
     * Acts only when a capturer exists and is running. If stopCapture is interrupted the flag
     * stays true, so a later call tries again.
     */
    fun stopVideoSource() {
        executor.execute(object: Runnable {
            override fun run() {
                if (videoCapturer != null && videoCapturerEnabled) {
                    logDebug(true, "stopVideoSource", "Stop video source.")
                    try {
                        videoCapturer!!.stopCapture()
                        videoCapturerEnabled = false
                    } catch (ex: InterruptedException) {
                    }
                }
            }
        })
    }

    /**
     * Restarts capture at the format saved by createLocalVideoTrack; before any track has been
     * built those values are 0.
     */
    fun startVideoSource() {
        executor.execute(object: Runnable {
            override fun run() {
                if (videoCapturer != null && !videoCapturerEnabled) {
                    logDebug(true, "startVideoSource", "Start video source.")
                    try {
                        videoCapturer!!.startCapture(videoCaptureWidth, videoCaptureHeight,
                                                     videoCaptureFramerate)
                        videoCapturerEnabled = true
                    } catch (ex: InterruptedException) {
                    }
                }
            }
        })
    }

    /**
     * Sets maxBitrateBps on every encoding of localVideoSender; 0 means no limit and becomes null.
     * For example 1500 kbps gives 1500 × 1000 = 1,500,000 bps. The Int product wraps for inputs
     * above 2,147,483 kbps. Without a connection or a sender found by findVideoSender, or with a
     * latched error, nothing is done or logged. A setParameters failure is only logged, and the
     * configured message still follows.
     */
    fun setVideoMaxBitrate(maxBitrateKbps: Int) {
        executor.execute(object: Runnable {
            override fun run() {
                if (peerConnection != null && localVideoSender != null && !this@RTCPeerConnection.isPeerError) {
                    logDebug(true, "setVideoMaxBitrate", "Requested max video bitrate: $maxBitrateKbps")
                    if (localVideoSender == null) {
                        logError(true, "setVideoMaxBitrate", "Sender is not ready.")
                        return
                    }

                    val parameters: RtpParameters = localVideoSender!!.parameters
                    // With no encodings there is nothing to limit, so it returns without calling
                    // setParameters.
                    if (parameters.encodings.size == 0) {
                        logError(true, "setVideoMaxBitrate", "RtpParameters are not ready.")
                        return
                    }

                    for (encoding in parameters.encodings) {
                        // Null value means no limit.
                        encoding.maxBitrateBps =
                            if (maxBitrateKbps == 0) null else maxBitrateKbps * BPS_IN_KBPS
                    }
                    if (!localVideoSender!!.setParameters(parameters)) {
                        logError(true, "setVideoMaxBitrate", "RtpSender.setParameters failed.")
                    }
                    logDebug(true, "setVideoMaxBitrate",
                        "Configured max video bitrate to: $maxBitrateKbps")
                }
            }
        })
    }

    /**
     * Replaces the whole list: five fixed public STUN servers first, then each additional server
     * whose URI is not blank, with URI and credentials trimmed. Credentials are attached only when
     * both user and secret are non-blank, so a server with a user but a blank secret is added by
     * URI alone. Duplicates are kept. Any exception becomes an RTCException with
     * PEER_INVALID_ICE_SERVER_DATA, which the public caller reports.
     */
    private fun setupIceServers(additionalIceServers: List<RTCIceServer>) {
        try {
            if (this.iceServers.isNotEmpty()) {
                this.iceServers.clear()
            }

            val googleStunServer: String = "stun:stun.l.google.com:19302"
            // Default google media stun.
            this.iceServers.add(
                PeerConnection.IceServer.builder(googleStunServer).createIceServer()
            )
            this.iceServers.add(
                PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer()
            )
            this.iceServers.add(
                PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302").createIceServer()
            )
            this.iceServers.add(
                PeerConnection.IceServer.builder("stun:stun3.l.google.com:19302").createIceServer()
            )
            this.iceServers.add(
                PeerConnection.IceServer.builder("stun:stun4.l.google.com:19302").createIceServer()
            )

            for (server in additionalIceServers) {
                if (!server.uri.isBlank()) {
                    if (!server.user.isBlank() && !server.secret.isBlank()) {
                        val iceServer: PeerConnection.IceServer =
                            PeerConnection.IceServer.builder(server.uri.trim())
                                .setUsername(server.user.trim())
                                .setPassword(server.secret.trim())
                                .createIceServer()
                        this.iceServers.add(iceServer)
                    } else {
                        val iceServer:PeerConnection.IceServer =
                            PeerConnection.IceServer.builder(server.uri.trim())
                                .createIceServer()
                        this.iceServers.add(iceServer)
                    }
                }
            }
        } catch (ex: Exception) {
            throw RTCException(
                RTCErrorCode.PEER_INVALID_ICE_SERVER_DATA.rawValue,
                ex.message ?: "Invalid ICE configuration data.")
        }
    }

    /**
     * Builds the factory from the network options, the Java audio device module and default video
     * encoder and decoder factories tied to the shared EGL context. The module handle is released
     * right after the build. Success notifies onPeerConnectionFactoryCreated on the executor; any
     * exception is rethrown as an RTCException with PEER_FACTORY_CREATE_FAIL.
     */
    private fun createPeerConnectionFactory() {
        try {
            val adm: AudioDeviceModule = createJavaAudioDevice()
            peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(peerFactoryOptions)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(
                    DefaultVideoEncoderFactory(
                        rootEglBase?.eglBaseContext, true, true))
                .setVideoDecoderFactory(
                    DefaultVideoDecoderFactory(rootEglBase?.eglBaseContext))
                .createPeerConnectionFactory()
            adm.release()

            isPeerFactoryCreated = true
            logDebug(true, "createPeerConnectionFactory", "peer factory created.")

            if (this.events != null) {
                events!!.onPeerConnectionFactoryCreated()
            }
        } catch (ex: Exception) {
            throw RTCException(RTCErrorCode.PEER_FACTORY_CREATE_FAIL.rawValue,
                ex.message ?: "Create peer factory object fail.")
        }
    }

    /**
     * Creates the connection from iceServers with TCP candidates disabled, all media bundled on
     * one transport with RTCP multiplexed, continual candidate gathering, ECDSA DTLS certificates,
     * DTLS-SRTP and unified-plan SDP. It also sets the library's global log level: ERROR, WARNING,
     * INFO and VERBOSE map to their severities, while disabled logging and any other level map to
     * LS_NONE. Any exception becomes an RTCException with PEER_CONNECTION_CREATE_FAIL.
     */
    private fun createPeerConnection() {
        try {
            val rtcConfig: PeerConnection.RTCConfiguration = PeerConnection.RTCConfiguration(this.iceServers)
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA
            rtcConfig.enableDtlsSrtp = true
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN

            val enableLog: Boolean = if (this.rtcParameters != null) this.rtcParameters!!.enableWebRTCLogging else false
            val logLevel: Int = if (this.rtcParameters != null) this.rtcParameters!!.webRTCLoggingLevel else RTCParameters.WEBRTC_LOGGING_LEVEL_NONE
            if (enableLog) {
                when (logLevel) {
                    RTCParameters.WEBRTC_LOGGING_LEVEL_ERROR -> { Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR) }
                    RTCParameters.WEBRTC_LOGGING_LEVEL_WARNING -> { Logging.enableLogToDebugOutput(Logging.Severity.LS_WARNING) }
                    RTCParameters.WEBRTC_LOGGING_LEVEL_INFO -> { Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO) }
                    RTCParameters.WEBRTC_LOGGING_LEVEL_VERBOSE -> { Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE) }
                    else -> {
                        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
                    }
                }
            } else {
                Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
            }

            // The safe call yields null when the factory does not exist; peerObserver receives all
            // connection events.
            this.peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfig,
                this.peerObserver
            )
            isPeerConnectionCreated = true
            logDebug(true, "createPeerConnection", "peer connection created.")
        } catch (ex: Exception) {
            throw RTCException(
                RTCErrorCode.PEER_CONNECTION_CREATE_FAIL.rawValue,
                ex.message ?: "Create peer connection object fail.")
        }
    }

    /**
     * Hardware echo cancellation and noise suppression are each used only when processing as a
     * whole is not disabled, that effect's own switch is not disabled, and the platform reports
     * the effect available. The AGC switch is logged but not applied. The callbacks pass true to
     * the log methods, so the listener is called directly on whichever thread the audio module
     * uses.
     */
    private fun createJavaAudioDevice(): AudioDeviceModule {
        // Set audio record error callbacks.
        val audioRecordErrorCallback: JavaAudioDeviceModule.AudioRecordErrorCallback? = object:
            JavaAudioDeviceModule.AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(errorMessage: String?) {
                logError(true, "AudioRecordErrorCallback::onWebRtcAudioRecordInitError",
                    errorMessage!!)
            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode, errorMessage: String) {
                logError(true, "AudioRecordErrorCallback::onWebRtcAudioRecordStartError",
                    " $errorCode: $errorMessage")
            }

            override fun onWebRtcAudioRecordError(errorMessage: String?) {
                logError(true, "AudioRecordErrorCallback::onWebRtcAudioRecordError",
                    errorMessage!!)
            }
        }

        // Set audio track error callbacks.
        val audioTrackErrorCallback: JavaAudioDeviceModule.AudioTrackErrorCallback? = object:
            JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String?) {
                logError(
                    true, "AudioTrackErrorCallback::onWebRtcAudioTrackInitError", errorMessage!!)
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode, errorMessage: String) {
                logError(true, "AudioTrackErrorCallback::onWebRtcAudioTrackStartError",
                    "$errorCode: $errorMessage")
            }

            override fun onWebRtcAudioTrackError(errorMessage: String?) {
                logError(true, "AudioTrackErrorCallback::onWebRtcAudioTrackError", errorMessage!!)
            }
        }

        // Set audio record state callbacks.
        val audioRecordStateCallback: JavaAudioDeviceModule.AudioRecordStateCallback? = object:
            JavaAudioDeviceModule.AudioRecordStateCallback {
            override fun onWebRtcAudioRecordStop() {
                logDebug(
                    true, "AudioRecordStateCallback::onWebRtcAudioRecordStop", "audio record stop.")
            }

            override fun onWebRtcAudioRecordStart() {
                logDebug(true, "AudioRecordStateCallback::onWebRtcAudioRecordStart",
                    "audio record start.")
            }
        }

        // Set audio track state callbacks.
        val audioTrackStateCallback: JavaAudioDeviceModule.AudioTrackStateCallback? = object:
            JavaAudioDeviceModule.AudioTrackStateCallback {
            override fun onWebRtcAudioTrackStop() {
                logDebug(true, "AudioTrackStateCallback::onWebRtcAudioTrackStop", "audio track stop.")
            }

            override fun onWebRtcAudioTrackStart() {
                logDebug(true, "AudioTrackStateCallback::onWebRtcAudioTrackStart",
                    "audio track start.")
            }
        }

        val disableHWProc: Boolean = if (this.rtcParameters != null) this.rtcParameters!!.disableHWProcessing else false
        val disableHWAEC: Boolean = if (this.rtcParameters != null) this.rtcParameters!!.disableHWAEC else false
        val disableHWNS: Boolean = if (this.rtcParameters != null) this.rtcParameters!!.disableHWNS else false
        val disableHWAGC: Boolean = if (this.rtcParameters != null) this.rtcParameters!!.disableHWAGC else false

        logDebug(true, "createJavaAudioModule",
            "disable HW audio processing: $disableHWProc")
        logDebug(true, "createJavaAudioModule",
            "disable HW acoustic echo cancellation: $disableHWAEC")
        logDebug(true, "createJavaAudioModule",
            "disable HW noise suppressor: $disableHWNS")
        logDebug(true, "createJavaAudioModule",
            "disable HW auto-gain volume control: $disableHWAGC")

        var isHwAECSupported: Boolean = false
        var isHwNSSupported: Boolean = false

        if (!disableHWProc) {
            isHwAECSupported = if (AcousticEchoCanceler.isAvailable()) {
                logDebug(true, "createJavaAudioModule", "HW acoustic echo cancellation: available.")
                true
            } else {
                logDebug(
                    true, "createJavaAudioModule", "HW acoustic echo cancellation: not available.")
                false
            }

            isHwNSSupported = if (NoiseSuppressor.isAvailable()) {
                logDebug(true, "createJavaAudioModule", "HW noise suppressor: available.")
                true
            } else {
                logDebug(true, "createJavaAudioModule", "HW noise suppressor: not available.")
                false
            }
        }

        // Example: disableHWProcessing false, disableHWAEC true and AcousticEchoCanceler available
        // give useHWAEC false; disableHWProcessing true makes both false whatever the other
        // switches say.
        val useHWAEC: Boolean = !disableHWAEC && isHwAECSupported
        val useHWNS: Boolean = !disableHWNS && isHwNSSupported

        logDebug(
            true, "createJavaAudioModule", "use HW echo cancellation: $useHWAEC.")
        logDebug(true, "createJavaAudioModule", "use HW noise suppressor: $useHWNS.")

        return JavaAudioDeviceModule.builder(appContext!!)
            .setUseHardwareAcousticEchoCanceler(useHWAEC)
            .setUseHardwareNoiseSuppressor(useHWNS)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .setAudioRecordStateCallback(audioRecordStateCallback)
            .setAudioTrackStateCallback(audioTrackStateCallback)
            .createAudioDeviceModule()
    }

    /**
     * It touches the candidate lists without posting, and runs on the executor when called from
     * removeRemoteIceCandidates. The first call applies every buffered remote candidate, empties
     * the buffer and switches addRemoteIceCandidate to direct mode; later calls skip that part.
     * Local candidates are then sent from a separately posted task that runs after the current
     * one, so candidates added to the list in between are sent too.
     */
    internal fun drainCandidates() {
        if (!remoteCandidateDrained) {
            logDebug(
                true, "drainCandidates", "add ${remoteIceCandidates.size} remote candidates.")
            for (candidate in remoteIceCandidates) {
                if (peerConnection != null) {
                    peerConnection!!.addIceCandidate(candidate)
                }
            }
            remoteIceCandidates.clear()
            remoteCandidateDrained = true
        }

        if (localIceCandidates.size > 0) {
            executor.execute(object : Runnable {
                override fun run() {
                    for (localCandidate in this@RTCPeerConnection.localIceCandidates) {
                        if (this@RTCPeerConnection.events != null) {
                            events!!.onPeerConnectionIceCandidate(
                                RTCHelper.getIceCandidateString(localCandidate))
                        }
                    }
                    localIceCandidates.clear()
                }
            })
        }
    }

    /**
     * Each call builds a new texture helper, video source and track and overwrites those fields,
     * so earlier ones must already be disposed, as videoCapturerError does before
     * recreateVideoCapturer. The capturer is initialized with the helper and the source's capturer
     * observer before startCapture, and the track wraps that source, starts in localVideoEnabled
     * and feeds localVideoSink. Capture format comes from rtcParameters or the defaults and is
     * saved for startVideoSource. Returns null when there is no factory.
     */
    private fun createLocalVideoTrack(capturer: VideoCapturer): VideoTrack? {
        val videoWidth: Int =
            if (rtcParameters != null) rtcParameters!!.captureResolutionWidth else RTCParameters.DEFAULT_CAPTURE_RESOLUTION_WIDTH
        val videoHeight: Int =
            if (this.rtcParameters != null) rtcParameters!!.captureResolutionHeight else RTCParameters.DEFAULT_CAPTURE_RESOLUTION_HEIGHT
        val videoFramerate: Int =
            if (this.rtcParameters != null) rtcParameters!!.captureFrameRate else RTCParameters.DEFAULT_CAPTURE_FRAME_RATE

        videoCaptureWidth = videoWidth
        videoCaptureHeight = videoHeight
        videoCaptureFramerate = videoFramerate

        logDebug(true, "createLocalVideoTrack", "video capture width: $videoCaptureWidth, " +
                "height: $videoCaptureHeight, fps: $videoCaptureFramerate")

        surfaceTextureHelper =
            SurfaceTextureHelper.create("CaptureThread", rootEglBase?.eglBaseContext)

        logDebug(true, "createLocalVideoTrack", "create video source.")
        localVideoSource =
            peerConnectionFactory?.createVideoSource(capturer.isScreencast)

        logDebug(true, "createLocalVideoTrack", "initialize with surface texture.")
        capturer.initialize(
            surfaceTextureHelper, appContext, localVideoSource?.capturerObserver)

        logDebug(true, "createLocalVideoTrack", "start capture.")
        capturer.startCapture(videoCaptureWidth, videoCaptureHeight, videoCaptureFramerate)

        localVideoTrack = peerConnectionFactory?.createVideoTrack(kVideoTrackId, localVideoSource)
        if (localVideoTrack != null) {
            localVideoTrack!!.setEnabled(localVideoEnabled)
        }
        if (localVideoTrack != null) {
            localVideoTrack!!.addSink(localVideoSink)
        }

        return localVideoTrack
    }

    /**
     * The source takes audioConstraints and the track starts in the localAudioEnabled state. Both
     * are null when there is no factory, and then null is returned.
     */
    private fun createLocalAudioTrack(): AudioTrack? {
        localAudioSource = peerConnectionFactory?.createAudioSource(audioConstraints)
        localAudioTrack = peerConnectionFactory?.createAudioTrack(kAudioTrackId, localAudioSource)
        if (localAudioTrack != null) {
            localAudioTrack!!.setEnabled(localAudioEnabled)
        }
        return localAudioTrack
    }

    /**
     * Takes the first sender whose track kind, lowercased, is video; senders with no track are
     * skipped, so a sender detached by videoCapturerError is never chosen. When none matches,
     * localVideoSender keeps its previous value.
     */
    private fun findVideoSender() {
        if (peerConnection != null) {
            for (sender in peerConnection!!.senders) {
                if (sender.track() != null) {
                    val trackType: String = sender.track()!!.kind().lowercase(Locale.US)
                    if (trackType == "video") {
                        logDebug(true, "findVideoSender", "found video sender.")
                        localVideoSender = sender
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns the receiver track of the first transceiver whose receiver holds a video track, or
     * null when there is none or no connection.
     */
    private fun getRemoteVideoTrack(): VideoTrack? {
        if (peerConnection != null) {
            for (transceiver in peerConnection!!.transceivers) {
                val track: MediaStreamTrack? = transceiver.receiver.track()
                if (track is VideoTrack) {
                    logDebug(true, "getRemoteVideoTrack", "found remote video track.")
                    return track
                }
            }
        }
        return null
    }

    /**
     * Applied to both created local and received remote SDP. The video codec is preferred through
     * RTCHelper: VP9 and H264 by exact match, while anything else, including a null parameter set,
     * falls back to VP8, so h264 in lower case gives VP8. Audio is changed only when the codec is
     * exactly ISAC, and that rewrite runs on the already rewritten text; opus, the default, leaves
     * audio as it is.
     */
    private fun formatPreferSdpDescription(sdpDescription: String): String {
        // Set preferred video codec.
        var sdpString: String = sdpDescription
        val videoCodec: String = rtcParameters?.videoCodec ?: "VP8"
        logDebug(false, "formatPreferSdpDescription", "video codec: $videoCodec")
        when (videoCodec) {
            "VP8" -> { sdpString = RTCHelper.getPreferVp8(sdpDescription) }
            "VP9" -> { sdpString = RTCHelper.getPreferVp9(sdpDescription) }
            "H264" -> { sdpString = RTCHelper.getPreferH264(sdpDescription) }
            else -> {
                sdpString = RTCHelper.getPreferVp8(sdpDescription)
            }
        }

        // Set preferred audio codec.
        val audioCodec: String = rtcParameters?.audioCodec ?: "opus"
        logDebug(false, "formatPreferSdpDescription", "audio codec: $audioCodec")
        if (audioCodec == "ISAC") {
            sdpString = RTCHelper.getPreferISAC(sdpString)
        }

        return sdpString
    }

    // Implementation detail: observe ICE & stream changes and react accordingly.
    inner class PeerConnectionObserver: PeerConnection.Observer {
        internal val innerClassName: String = "PeerConnectionObserver"
        /**
         * Exposes the enclosing object to code that holds only the observer, such as the tasks
         * created below.
         */
        internal val owner: RTCPeerConnection get() = this@RTCPeerConnection

        /**
         * Called on a library thread; the work moves to the executor. The legacy-version flag
         * picks IceCandidateSendTask instead of IceCandidateTask.
         */
        override fun onIceCandidate(candidate: IceCandidate) {
            if (this@RTCPeerConnection.rtcParameters != null && this@RTCPeerConnection.rtcParameters!!.useWithLegacyVideoCallVersion) {
                executor.execute(IceCandidateSendTask(this, candidate))
            } else {
                executor.execute(IceCandidateTask(this, candidate))
            }
        }

        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
            executor.execute(IceCandidatesRemovedTask(this, candidates))
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            executor.execute(OnIceConnectionChangeTask(this, newState))
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            executor.execute(OnConnectionChangeTask(this, newState))
        }

        /**
         * Callbacks from here on only log, passing false so the message is posted to the executor
         * rather than calling the listener on the library's thread.
         */
        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
            logDebug(false, "$innerClassName::IceGatheringState", "state: $newState")
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
            logDebug(false, "$innerClassName::onIceConnectionReceivingChange", "receiving: $receiving")
        }

        // Called any time the selected candidate pair changes.
        override fun onSelectedCandidatePairChanged(event: CandidatePairChangeEvent) {
            logDebug(false, "$innerClassName::onSelectedCandidatePairChanged",
                "selected candidate pair changed because: $event")
        }

        /**
         * Only logs; the remote video track is bound to its sink in setupPeerConnection, not here.
         */
        override fun onTrack(transceiver: RtpTransceiver?) {
            logDebug(false, "$innerClassName::onTrack", "media type: ${transceiver!!.mediaType.name}")
            logDebug(false, "$innerClassName::onTrack", "is stopped: ${transceiver.isStopped}")
        }

        override fun onAddStream(stream: MediaStream?) {
            logDebug(false, "$innerClassName::onAddStream", "id: ${stream!!.id}")
        }

        override fun onRemoveStream(stream: MediaStream?) {
            logDebug(false, "$innerClassName::onRemoveStream", "id: ${stream!!.id}")
        }

        override fun onDataChannel(channel: DataChannel?) {
            logDebug(false, "$innerClassName::onDataChannel", "channel label: ${channel!!.label()}")
        }

        override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
            logDebug(false, "$innerClassName::onSignalingChange", "state: ${newState!!.name}")
        }

        override fun onRenegotiationNeeded() {
            logDebug(false, "$innerClassName::onRenegotiationNeeded", "re-negotiation needed.")
        }

        override fun onAddTrack(receiver: RtpReceiver?, mediaStream: Array<out MediaStream>?) {
            logDebug(false, "$innerClassName::onAddTrack", "receiver id: ${receiver!!.id()}")
            logDebug(false, "$innerClassName::onAddTrack", "total added streams: ${mediaStream!!.size}")
        }

        override fun onStandardizedIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
            logDebug(false, "$innerClassName::onStandardizedIceConnectionChange", "state: ${newState!!.name}")
        }
    }

    // Implementation detail: handle offer creation/signaling and answer setting.
    inner class PeerConnectionSdpObserver: SdpObserver {
        private val innerClassName: String = "PeerConnectionSdpObserver"
        internal val owner: RTCPeerConnection get() = this@RTCPeerConnection
        /**
         * Runs on a library thread. The first created description is rewritten for codec
         * preference, stored in localSdp and handed to SetLocalDescriptionTask on the executor.
         * While localSdp is non-null any further created description is logged and dropped, so a
         * second offer or answer yields nothing until close clears it. A null description is
         * ignored without a log.
         */
        override fun onCreateSuccess(sdp: SessionDescription?) {
            if (sdp != null) {
                logDebug(false, "$innerClassName::onCreateSuccess", "original sdp type: ${sdp.type}")
                logDebug(
                    false, "$innerClassName::onCreateSuccess", "original sdp description: ${sdp.description}")

                if (localSdp != null) {
                    logError(false, "$innerClassName::onCreateSuccess", "multiple sdp creation.")
                    return
                }

                val selectedSdp: SessionDescription =
                    SessionDescription(sdp.type, formatPreferSdpDescription(sdp.description))
                localSdp = selectedSdp

                executor.execute(
                    SetLocalDescriptionTask(
                        "$innerClassName::onCreateSuccess", selectedSdp, this))
            }
        }

        /**
         * Fires after a local or a remote description is applied; the task is given the observer
         * and a tag, not which kind was set.
         */
        override fun onSetSuccess() {
            executor.execute(
                SetSuccessTask(this, "$innerClassName::onSetSuccess"))
        }

        /**
         * The error report is posted while onPeerConnectionClosed is called directly on the
         * library thread, so the close event may reach the listener before the error does. Nothing
         * is torn down here; close still has to be called to release resources.
         */
        override fun onCreateFailure(error: String?) {
            reportError(false, RTCErrorCode.PEER_SDP_CREATE_FAIL.rawValue,
                error ?: "Create sdp fail.")
            if (events != null) {
                events!!.onPeerConnectionClosed()
            }
        }

        /**
         * Same handling as onCreateFailure, for a failure to apply a local or remote description.
         */
        override fun onSetFailure(error: String?) {
            reportError(false, RTCErrorCode.PEER_SDP_SET_FAIL.rawValue, error ?: "Set SDP fail.")
            if (events != null) {
                events!!.onPeerConnectionClosed()
            }
        }
    }

    // Forwards a debug message to the events listener, posting it to the executor unless already on it.
    internal fun logDebug(isOnCaller: Boolean, tagMethod: String, message: String) {
        if (isOnCaller) {
            if (this.events != null) {
                events!!.onPeerConnectionLogDebug(TAG, tagMethod, message)
            }
        } else {
            // Posted messages reach the listener after all work already queued, so they can appear
            // out of order with messages logged directly.
            executor.execute(object: Runnable {
                override fun run() {
                    if (this@RTCPeerConnection.events != null) {
                        events!!.onPeerConnectionLogDebug(TAG, tagMethod, message)
                    }
                }
            })
        }
    }

    // Forwards an error message to the events listener, posting it to the executor unless already on it.
    internal fun logError(isOnCaller: Boolean, tagMethod: String, message: String) {
        if (isOnCaller) {
            if (this.events != null) {
                events!!.onPeerConnectionLogError(TAG, tagMethod, message)
            }
        } else {
            executor.execute(object: Runnable {
                override fun run() {
                    if (this@RTCPeerConnection.events != null) {
                        events!!.onPeerConnectionLogError(TAG, tagMethod, message)
                    }
                }
            })
        }
    }

    /**
     * The first call notifies the listener with a new RTCException and sets isPeerError; later
     * calls do nothing until close clears it. With isOnCaller false the check happens when the
     * posted task runs, so two posted reports still produce one notification.
     */
    internal fun reportError(isOnCaller: Boolean, errorCode: String, errorMessage: String) {
        if (isOnCaller) {
            if (!this.isPeerError) {
                if (this.events != null) {
                    events!!.onPeerConnectionError(RTCException(errorCode, errorMessage))
                }
                isPeerError = true
            }
        } else {
            executor.execute(object: Runnable {
                override fun run() {
                    if (!this@RTCPeerConnection.isPeerError) {
                        if (this@RTCPeerConnection.events != null) {
                            events!!.onPeerConnectionError(RTCException(errorCode, errorMessage))
                        }
                        isPeerError = true
                    }
                }
            })
        }
    }

    /**
     * Same latch as reportError, but passes the caught exception on unchanged, so its own error
     * code reaches the listener.
     */
    private fun reportErrorWithException(isCalledFromExecutor: Boolean, ex: RTCException) {
        if (isCalledFromExecutor) {
            if (!this.isPeerError) {
                if (this.events != null) {
                    events!!.onPeerConnectionError(ex)
                }
                isPeerError = true
            }
        } else {
            executor.execute(object: Runnable {
                override fun run() {
                    if (!this@RTCPeerConnection.isPeerError) {
                        if (this@RTCPeerConnection.events != null) {
                            events!!.onPeerConnectionError(ex)
                        }
                        isPeerError = true
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG: String = "RTCPeerConnection"
        private const val AUDIO_CODEC_PARAM_BITRATE = "maxaveragebitrate"
        /**
         * Multiplier from kbps to bps for setVideoMaxBitrate.
         */
        private const val BPS_IN_KBPS = 1000
        /**
         * Fixed ids: every audio track and every video track created here reuses its id, and the
         * single stream label is kStreamTrackId.
         */
        private const val kAudioTrackId = "ARDAMSa0"
        private const val kVideoTrackId = "ARDAMSv0"
        private const val kStreamTrackId = "ARDAMSs0"
        private const val VIDEO_CODEC_PARAM_START_BITRATE: String = "x-google-start-bitrate"
    }
}
