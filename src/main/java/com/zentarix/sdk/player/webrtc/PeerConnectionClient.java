/*
 * Plays a remote WebRTC stream as the answering side. A signaling client delivers an offer, and
 * this class builds a peer connection, applies the offer, creates an answer and hands it back,
 * while ICE candidates travel both ways. Peer-connection work is done in tasks on one
 * single-thread executor, so it runs in the order it was queued; onRemoteSessionDescription relies
 * on that order to create the connection, set the remote description and create the answer.
 * Incoming video goes to the sink given to init, and the remote audio track follows the stored
 * volume. init must run before connect.
 */
package com.zentarix.sdk.player.webrtc;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioTrack;

import sdp.SdpUtils;

/**
 * A PeerConnection client.
 */
public class PeerConnectionClient implements SignalingClient.SignalingListener {
    /**
     * Owner callbacks; whenever this class invokes them, it does so from executor tasks, and both
     * disconnect and close end with onClosed.
     */
    public interface PeerConnectionEvents {
        void onIceConnected();
        void onIceDisconnected();
        void onClosed();
        void onPeerError(final String error);
    }

    /**
     * Static, so one factory serves every instance in the process; the first init creates it and
     * nothing here clears it, so later inits skip factory setup.
     */
    private static PeerConnectionFactory peerConnectionFactory;
    /**
     * Single worker thread; most peer-connection fields are read and written only inside tasks
     * queued here, which run strictly one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PeerConnection peerConnection;
    private PeerConnectionEvents events;
    private PeerObserver peerObserver = new PeerObserver();
    private SdpListener sdpObserver = new SdpListener();
    private MediaConstraints mediaConstraints;
    /**
     * Package-private; each init replaces it, and close destroys it and sets it to null, after
     * which signaling-dependent calls are skipped.
     */
    SignalingClient signalingClient;
    private VideoSink videoSink;
    /**
     * Buffer for remote candidates that arrive after the peer connection exists but before the
     * local answer is set; null means candidates go straight to the connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    /**
     * The answer after H264 preference; while non-null, a second onCreateSuccess is reported as an
     * error. init and connect clear it for a new call.
     */
    private SessionDescription localSdp;
    /**
     * Zero until the first connect, so getCallDelayMs before then returns the full wall-clock time
     * since the epoch.
     */
    private long callStartTimeMs = 0;
    private AudioTrack remoteAudioTrack = null;
    /**
     * Kept separately from the track so a track that arrives later starts at the last requested
     * volume.
     */
    private double volume = 1.0;
    /**
     * EGL context owned by this client and exposed so a renderer can share it; close releases it.
     */
    private final EglBase eglBase = EglBase.create();

    public EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Wall-clock time since connect; for example, connect at 1000 ms and an answer sent at 1450 ms
     * gives 450.
     */
    public long getCallDelayMs() {
        long currentTime = System.currentTimeMillis();
        return currentTime - callStartTimeMs;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Resets per-call state on the caller thread and creates a fresh signaling client that reports
     * to this instance.
     */
    public void init(Context context, VideoSink videoRenderer, PeerConnectionEvents events) {
        WebrtcVideoPlayerFactory.logger().debug("Init PeerConnectionClient");
        this.events = events;
        videoSink = videoRenderer;
        peerConnection = null;
        localSdp = null;
        queuedRemoteCandidates = null;
        remoteAudioTrack = null;
        signalingClient = new SignalingClient(this);
        // Factory setup is queued on the executor, so anything queued afterwards, such as
        // peer-connection creation, runs after it.
        initializeFactory(context);
    }

    /**
     * The field is updated at once, but the track is touched only on the executor, where
     * onAddStream also assigns remoteAudioTrack.
     */
    public void setVolume(final double value) {
        volume = value;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (remoteAudioTrack != null) {
                    remoteAudioTrack.setVolume(value);
                }
            }
        });
    }

    /**
     * Only opens signaling; the peer connection is built later, when the offer arrives.
     */
    public void connect(String roomId) {
        WebrtcVideoPlayerFactory.logger().debug("Connect started");
        callStartTimeMs = System.currentTimeMillis();
        localSdp = null;
        remoteAudioTrack = null;

        // Null before init and after close.
        if (signalingClient == null) {
            WebrtcVideoPlayerFactory.logger().error("Signaling client is not allocated for a call.");
        } else {
            signalingClient.connect(roomId);
        }
    }

    /**
     * Blocks the caller until the disconnect task has run; since the executor is FIFO, every task
     * queued earlier finishes first. The signaling client is only disconnected, not destroyed, so
     * connect can be called again.
     */
    public void disconnect() {
        class DisconnectTask implements Runnable {
            /**
             * Starts true so the waiter blocks even if it checks before the task has started.
             */
            private boolean disconnecting = true;

            @Override
            public void run() {
                disconnecting = true;
                WebrtcVideoPlayerFactory.logger().debug("Disconnect peer connection.");
                if (signalingClient != null) {
                    signalingClient.disconnect();
                }
                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                events.onClosed();

                // The flag is cleared and waiters are notified under the task's monitor, which the
                // waiter holds between its check and wait, so the wakeup cannot be missed.
                synchronized (this) {
                    disconnecting = false;
                    this.notifyAll();
                }
            }
        }

        DisconnectTask task = new DisconnectTask();
        executor.execute(task);
        WebrtcVideoPlayerFactory.logger().debug("Wait for disconnect to complete...");

        synchronized (task) {
            // The loop covers spurious wakeups, and an interrupt is only logged before waiting
            // resumes, so this returns only once the task has finished.
            while (task.disconnecting) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    WebrtcVideoPlayerFactory.logger().error("Wait error: " + e.toString());
                }
            }
        }

        WebrtcVideoPlayerFactory.logger().debug("Disconnect complete");
    }

    /**
     * Asynchronous final teardown; it destroys signaling, which also quits its handler thread.
     */
    public void close() {
        // Shutdown happens inside this task, so tasks queued before it still run, and any execute
        // after it has run is rejected by the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WebrtcVideoPlayerFactory.logger().debug("Closing peer connection.");

                if (signalingClient != null) {
                    signalingClient.destroy();
                    signalingClient = null;
                }

                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                videoSink = null;

                WebrtcVideoPlayerFactory.logger().debug("Closing peer connection done.");
                events.onClosed();
                events = null;
                eglBase.release();
                executor.shutdown();
            }
        });
    }

    /**
     * Queued rather than run inline; each run builds a new peer connection and a new candidate
     * buffer.
     */
    private void ensurePeerConnection() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createMediaConstraints();
                    createPeerConnection();
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.getMessage());
                    // The failure is first passed to reportError, which queues the owner
                    // notification, and is then rethrown, ending this task.
                    throw e;
                }
            }
        });
    }

    /**
     * The null check runs on the caller thread, while the assignment happens later on the
     * executor.
     */
    private void initializeFactory(Context context) {
        if (peerConnectionFactory != null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                WebRtcAudioTrack.setErrorCallback(new WebRtcAudioTrack.WebRtcAudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {
                        WebrtcVideoPlayerFactory.logger().warn("WebRTC audio error: " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {
                        WebrtcVideoPlayerFactory.logger().warn("WebRTC audio init error: " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(String errorMessage) {
                        WebrtcVideoPlayerFactory.logger().warn("WebRTC audio start error: " + errorMessage);
                    }
                });

                // Process-wide WebRTC initialization has to happen before the factory builder is
                // used.
                PeerConnectionFactory.initialize(
                        PeerConnectionFactory.InitializationOptions.builder(context)
                                .setEnableInternalTracer(false)
                                .createInitializationOptions());
                // Only the software decoder factory is given to the builder.
                SoftwareVideoDecoderFactory decoder = new SoftwareVideoDecoderFactory();
                peerConnectionFactory = PeerConnectionFactory.builder()
                        .setVideoDecoderFactory(decoder)
                        .createPeerConnectionFactory();
                WebrtcVideoPlayerFactory.logger().debug("Peer connection factory created.");

                // Native WebRTC logs at info level and above go to the Android debug output.
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
            }
        });
    }

    /**
     * Built once per instance and reused for every answer; asks to receive both audio and video.
     */
    private void createMediaConstraints() {
        if (mediaConstraints != null) {
            return;
        }

        mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory
                .add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory
                .add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
    }

    /**
     * Without a factory no connection is made, and later tasks then skip because peerConnection
     * stays null.
     */
    private void createPeerConnection() {
        if (peerConnectionFactory == null) {
            WebrtcVideoPlayerFactory.logger().error("PeerConnection factory is not created");
            return;
        }

        WebrtcVideoPlayerFactory.logger().debug("Create peer connection.");
        queuedRemoteCandidates = new LinkedList<>();
        // An empty ICE server list means no STUN or TURN servers, so only directly reachable
        // candidates are gathered.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(
                new LinkedList<PeerConnection.IceServer>());
        // TCP candidates are allowed alongside UDP, and the DTLS certificate uses ECDSA keys.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig,
                peerObserver);
        WebrtcVideoPlayerFactory.logger().debug("Peer connection created.");
    }

    /**
     * Called only from onSetSuccess after a non-null check of peerConnection; buffered candidates
     * are added in arrival order.
     */
    private void drainRemoteCandidates() {
        if (queuedRemoteCandidates != null) {
            WebrtcVideoPlayerFactory.logger().debug("Add " + queuedRemoteCandidates.size() + " remote candidates");
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }

            // Clearing the buffer makes onRemoteIceCandidate add later candidates directly.
            queuedRemoteCandidates = null;
        }
    }

    private void notifyError(final String message) {
        if (events != null) {
            events.onPeerError(message);
        }
    }

    /**
     * Logs on the calling thread, which may be a WebRTC thread, but notifies the owner from the
     * executor.
     */
    private void reportError(final String message) {
        WebrtcVideoPlayerFactory.logger().error("Peerconnection error: " + message);
        executor.execute(() -> notifyError(message));
    }

    /**
     * WebRTC calls these methods on its own threads; those that touch shared fields move the work
     * onto the executor.
     */
    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }

                    // More than one track of either kind is treated as an error; a stream with no
                    // tracks of a kind just skips that kind.
                    if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                        reportError("Weird-looking stream: " + stream);
                        return;
                    }

                    if (stream.videoTracks.size() == 1) {
                        VideoTrack videoTrack = stream.videoTracks.get(0);
                        videoTrack.setEnabled(true);
                        videoTrack.addSink(videoSink);
                    }

                    if (stream.audioTracks.size() == 1) {
                        remoteAudioTrack = stream.audioTracks.get(0);
                        // Applies the stored volume so a setVolume made before the track existed
                        // takes effect.
                        remoteAudioTrack.setVolume(volume);
                    }
                }
            });
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            WebrtcVideoPlayerFactory.logger().debug("New Data channel " + dc.label());
        }

        /**
         * Local candidates are sent through signaling one by one as they are gathered, and dropped
         * once signaling is gone.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (signalingClient != null) {
                        signalingClient.sendIceCandidate(candidate);
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            WebrtcVideoPlayerFactory.logger().debug("ICE candidates removed: " + candidates);
        }

        /**
         * Only connected, disconnected and failed reach the owner, with failure as a peer error;
         * every other state is only logged.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    WebrtcVideoPlayerFactory.logger().debug("IceConnectionState: " + newState);
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected();
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected();
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        reportError("ICE connection failed.");
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            WebrtcVideoPlayerFactory.logger().debug("IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            WebrtcVideoPlayerFactory.logger().debug("IceGatheringState: " + newState);
        }

        /**
         * Dropping the track makes later setVolume calls change only the stored value.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteAudioTrack = null;
                }
            });
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            WebrtcVideoPlayerFactory.logger().debug("SignalingState: " + newState);
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }
    }

    /**
     * Queued after applyRemoteDescription, so the offer is applied before the answer is requested;
     * the result comes back through SdpListener.
     */
    private void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null) {
                    WebrtcVideoPlayerFactory.logger().debug("PC create ANSWER");
                    peerConnection.createAnswer(sdpObserver, mediaConstraints);
                }
            }
        });
    }

    /**
     * One observer serves both create and set calls; onSetSuccess tells them apart by whether a
     * local description exists yet.
     */
    private class SdpListener implements SdpObserver {

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // Runs on a WebRTC thread, so this check and the assignment below happen outside the
            // executor.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }

            // The answer is rewritten by SdpUtils.preferCodec for H264 before it is stored and
            // applied, so the stored and sent SDP match the applied one.
            String sdp = SdpUtils.preferCodec(origSdp.description,
                    "H264", false);
            final SessionDescription sdpFinal = new SessionDescription(origSdp.type, sdp);
            localSdp = sdpFinal;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection != null) {
                        WebrtcVideoPlayerFactory.logger().debug("Set local SDP from " + sdpFinal.type);
                        peerConnection.setLocalDescription(sdpObserver, sdpFinal);
                    }

                }
            });
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }

        /**
         * The first success follows the remote offer, when no local description exists yet, so it
         * is only logged; the second follows setting the answer, which is then sent and releases
         * the buffered candidates.
         */
        @Override
        public void onSetSuccess() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }

                    if (peerConnection.getLocalDescription() != null) {
                        WebrtcVideoPlayerFactory.logger().debug("Local SDP set succesfully");
                        if (signalingClient != null && localSdp != null) {
                            WebrtcVideoPlayerFactory.logger().debug("Sending " + localSdp.type + ", delay=" + getCallDelayMs() + "ms");
                            signalingClient.sendAnswer(localSdp);
                        }

                        drainRemoteCandidates();
                    } else {
                        WebrtcVideoPlayerFactory.logger().debug("Remote SDP set succesfully");
                    }
                }
            });
        }
    }

    /**
     * The offer is also passed through the H264 preference before it is applied.
     */
    private void applyRemoteDescription(final SessionDescription desc) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }

                String sdp = SdpUtils.preferCodec(desc.description,
                        "H264", false);

                WebrtcVideoPlayerFactory.logger().debug("Set remote SDP.");
                SessionDescription sdpRemote = new SessionDescription(desc.type, sdp);
                peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
            }
        });
    }

    /**
     * Queues three executor tasks in order: build the connection, apply the offer, create the
     * answer.
     */
    @Override
    public void onRemoteSessionDescription(SessionDescription sdp) {
        WebrtcVideoPlayerFactory.logger().debug("Creating peer connection, delay = " + getCallDelayMs() + " ms");
        ensurePeerConnection();
        applyRemoteDescription(sdp);
        WebrtcVideoPlayerFactory.logger().debug("Creating ANSWER...");
        createAnswer();
    }

    @Override
    public void onSignalingError(String error) {
        reportError(error);
    }

    /**
     * A hangup only reaches the owner as a peer error; nothing is disposed here.
     */
    @Override
    public void onRemoteHangup() {
        WebrtcVideoPlayerFactory.logger().debug("Remote end hung up; dropping PeerConnection");
        reportError("Remote end hung up");
    }

    /**
     * Candidates arriving before any peer connection exists are dropped with an error log.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    WebrtcVideoPlayerFactory.logger().error("Received ICE candidate for a non-initialized peer connection.");
                    return;
                }

                WebrtcVideoPlayerFactory.logger().debug("Add ice candidate: " + candidate);
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }
}
