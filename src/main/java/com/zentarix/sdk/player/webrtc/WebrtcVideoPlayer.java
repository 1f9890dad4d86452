/*
 * Plays a WebRTC stream from a URL through PeerConnectionClient onto a host SurfaceViewRenderer,
 * behind the VideoPlayer interface. Decoded frames go to ProxyVideoSink, which records the first
 * frame, may hand one frame to the snapshot renderer, applies crop and rotation, and forwards the
 * result to the renderer. Connection callbacks update state and then move to the UI thread to
 * notify listeners and to take or drop the wake lock. takeSnapshot() blocks its caller until a
 * frame has been written as a JPEG, and dispose() tears everything down on the UI thread.
 */
package com.zentarix.sdk.player.webrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import player.VideoPlayer;
import audio.AudioManager2;

class WebrtcVideoPlayer implements
        VideoPlayer,
        PeerConnectionClient.PeerConnectionEvents,
        RendererCommon.RendererEvents {

    private VideoPlayer.CompleteListener completeListener = null;
    private BufferingListener bufferingListener = null;
    private PeerConnectionClient peerClient;
    private String url = null;
    private SurfaceViewRenderer renderer;
    /**
     * The crop and rotation fields are volatile because setters run on the caller's thread while
     * ProxyVideoSink reads them on the frame delivery thread.
     */
    private volatile boolean cropping = false;
    private volatile int cropLeft;
    private volatile int cropTop;
    private volatile int cropRight;
    private volatile int cropBottom;
    private volatile int rotation = 0;
    private RenderListener listener;
    private AudioManager2 audioManager = null;
    private WebrtcSnapshotRenderer snapshotRenderer = null;
    /**
     * Set by takeSnapshot() and cleared by the proxy once it has passed one frame to the snapshot
     * renderer.
     */
    private volatile boolean snapshotPending = false;
    /**
     * Acquired on ICE connect and released on disconnect or close; it stays null when no
     * PowerManager is available.
     */
    private PowerManager.WakeLock wakeLock;

    private enum PlayerState {
        NEW,
        CONNECTING,
        CONNECTED,
        FRAME_RECEIVED,
        DISCONNECTING,
        DISCONNECTED,
        ERROR
    }

    /**
     * isPlaying() treats CONNECTING, CONNECTED and FRAME_RECEIVED as playing, and stop() does
     * nothing in DISCONNECTING or DISCONNECTED.
     */
    PlayerState state = PlayerState.NEW;

    Activity activity;
    /**
     * Registered with the peer client as the frame sink, so every decoded frame passes through it
     * before reaching the renderer.
     */
    private final WebrtcVideoPlayer.ProxyVideoSink frameProxy = new WebrtcVideoPlayer.ProxyVideoSink();

    WebrtcVideoPlayer(Activity host, SurfaceViewRenderer hostRenderer) {
        activity = host;
        peerClient = new PeerConnectionClient();
        peerClient.init(activity, frameProxy, this);

        renderer = hostRenderer;
        // The renderer uses the peer client's EGL context, so it can draw frames that the client
        // decodes.
        renderer.init(peerClient.getEglBaseContext(), this);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        renderer.setEnableHardwareScaler(true);
        // The proxy drops frames until the target is set here, after the renderer has been
        // initialized.
        frameProxy.setTarget(renderer);


        PowerManager powerManager = ((PowerManager)activity.getSystemService(Context.POWER_SERVICE));
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zentarix:WebrtcVideoPlayer");
        }

        // The device listener only logs device changes.
        audioManager = AudioManager2.getInstance(activity.getApplicationContext());
        WebrtcVideoPlayerFactory.logger().info("Starting the audio manager...");
        audioManager.addDeviceListener(new AudioManager2.AudioDeviceListener() {
            @Override
            public void onAudioDeviceChanged(AudioManager2.AudioDevice selectedAudioDevice,
                                             Set<AudioManager2.AudioDevice> availableAudioDevices) {
                onAudioDevicesChanged(selectedAudioDevice, availableAudioDevices);
            }
        });
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the snapshot render thread. An existing file is replaced with a quality-100 JPEG.
     * Releasing the semaphore unblocks takeSnapshot().
     */
    private static void saveSnapshot(String path, Semaphore done, Bitmap bmp) {
        // The semaphore is released on every path, including a null bitmap and a failed write, so
        // the blocked takeSnapshot() always wakes.
        if (bmp == null) {
            done.release();
            return;
        }
        WebrtcVideoPlayerFactory.logger().info("Snapshot save start");
        File imgFile = new File(path);
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            FileOutputStream out = new FileOutputStream(imgFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        done.release();
    }

    private void onAudioDevicesChanged(
            final AudioManager2.AudioDevice audioDevice, final Set<AudioManager2.AudioDevice> availableAudioDevices) {
        WebrtcVideoPlayerFactory.logger().info("onAudioManagerDevicesChanged: " + availableAudioDevices
                + ", selected: " + audioDevice);
    }

    @Override
    public void setEndReachedListener(CompleteListener listener) {
        WebrtcVideoPlayerFactory.logger().info("setCompleteListener ok");
        completeListener = listener;
    }

    @Override
    public void setBufferingListener(BufferingListener listener) {
        WebrtcVideoPlayerFactory.logger().info("setBufferingListener ok");
        bufferingListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        WebrtcVideoPlayerFactory.logger().info("setPlayerErrorListener ok");
    }

    @Override
    public void setFragmentListener(PlayerLogListener listener) {
    }

    @Override
    public void setStatsListener(StatsListener listener) {

    }

    /**
     * Scales the client's volume by 100 and truncates, so 0.5 gives 50; it reports 100 after
     * dispose().
     */
    @Override
    public int getVolume() {
        if (peerClient != null) {
            return (int)(peerClient.getVolume() * 100);
        } else
            return 100;
    }

    /**
     * Runs on a peer client thread, so listener calls and the wake lock release move to the UI
     * thread.
     */
    @Override
    public void onIceDisconnected() {
        WebrtcVideoPlayerFactory.logger().debug("PeerConnection disconnected from state = " + state);
        state = PlayerState.DISCONNECTED;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onComplete(WebrtcVideoPlayer.this);
                }
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        });
    }

    /**
     * Reports completion first, then stop() moves the state from ERROR to DISCONNECTING and
     * disconnects.
     */
    @Override
    public void onPeerError(String error) {
        WebrtcVideoPlayerFactory.logger().error("PeerConnection error: " + error + ", state = " + state);
        state = PlayerState.ERROR;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (completeListener != null) {
                    completeListener.onComplete(WebrtcVideoPlayer.this);
                }
                stop();
            }
        });
    }

    /**
     * The proxy target is cleared first so that no frame reaches the renderer while it is
     * released. The cast requires the host renderer to be a WebrtcVideoLayout, which is what the
     * factory passes.
     */
    @Override
    public void dispose() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameProxy.setTarget(null);
                stop();
                if (peerClient != null) {
                    peerClient.close();
                    peerClient = null;
                }

                if (renderer != null) {
                    ((WebrtcVideoLayout) renderer).releaseRenderer();
                    renderer = null;
                }
                if (snapshotRenderer != null) {
                    snapshotRenderer.release();
                    snapshotRenderer = null;
                }
                if (audioManager != null) {
                    audioManager.close();
                    audioManager = null;
                }
            }
        });
    }

    /**
     * Margins are in pixels of the rotated frame; all four at zero turns cropping off.
     */
    @Override
    public void setCrop(int left, int top, int right, int bottom) {
        cropLeft = left;
        cropTop = top;
        cropRight = right;
        cropBottom = bottom;

        if (cropLeft == 0 && cropRight == 0 && cropTop == 0 && cropBottom == 0) {
            cropping = false;
        } else {
            cropping = true;
        }

        WebrtcVideoPlayerFactory.logger().info("Set cropLeft=" + cropLeft
                + ", cropTop=" + cropTop + ", cropRight=" + cropRight + ", cropBottom=" + cropBottom);
    }

    @Override
    public void onClosed() {
        WebrtcVideoPlayerFactory.logger().debug("PeerConnection closed in state = " + state);
        state = PlayerState.DISCONNECTED;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        });
    }

    @Override
    public void setVolume(int percents) {
        if (peerClient != null) {
            peerClient.setVolume((double)percents / (double)100);
        }
    }

    @Override
    public long getPosition() {
        // Reports the client's call delay in milliseconds, or -1 after dispose().
        if (peerClient != null)
            return peerClient.getCallDelayMs();
        else
            return -1;
    }

    @Override
    public void onIceConnected() {
        WebrtcVideoPlayerFactory.logger().info("PeerConnection connected from state = " + state);
        // The small buffering value signals that the connection is up but no frame has arrived;
        // the proxy later reports 100.
        state = PlayerState.CONNECTED;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bufferingListener != null)
                    bufferingListener.onBuffering(WebrtcVideoPlayer.this, 0.01F);
                if (wakeLock != null && ! wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.CONNECTED ||
                state == PlayerState.CONNECTING ||
                state == PlayerState.FRAME_RECEIVED;
    }

    @Override
    public void setRotation(int degrees) {
        rotation = degrees;
    }

    /**
     * Creates the snapshot renderer on first use, sharing the peer client's EGL context. It sets
     * snapshotPending so the proxy submits its next frame, queues a callback that writes the JPEG,
     * and blocks on the semaphore until saveSnapshot() releases it. The width and height are not
     * used, and the result is true once the wait ends.
     */
    @Override
    public boolean takeSnapshot(String path, int width, int height) {
        WebrtcVideoPlayerFactory.logger().info("Saving snapshot to path: " + path);

        if (snapshotRenderer == null) {
            snapshotRenderer = new WebrtcSnapshotRenderer();
            snapshotRenderer.initialize(peerClient.getEglBaseContext());
        }

        snapshotPending = true;
        Semaphore done = new Semaphore(0);
        snapshotRenderer.requestSnapshot(bmp -> saveSnapshot(path, done, bmp));
        try {
            done.acquire();
        } catch (InterruptedException e) { }
        WebrtcVideoPlayerFactory.logger().info("Saved snapshot to path: " + path);
        return true;
    }

    @Override
    public void load(String url) {
        // Only a new URL clears the crop; reloading the same URL keeps it.
        if (! url.equals(this.url)) {
            setCrop(0,0,0,0);
        }

        this.url = url;
        play();
    }

    @Override
    public void play() {
        // Does nothing while connecting or connected; otherwise it reconnects to the stored URL.
        if (isPlaying()) {
            WebrtcVideoPlayerFactory.logger().error("Already playing, state = " + state);
            return;
        }

        WebrtcVideoPlayerFactory.logger().info("Connecting in state = " + state);
        state = PlayerState.CONNECTING;
        peerClient.connect(url);
    }

    /**
     * Pause the video. If already paused, ignore.
     */
    @Override
    public void pause() {
        // Same as stop(), so resuming means reconnecting through play().
        WebrtcVideoPlayerFactory.logger().info("Pause called in state = " + state);
        stop();
    }

    /**
     * ERROR is not in the early return, so stop() after a failure still disconnects.
     */
    @Override
    public void stop() {
        WebrtcVideoPlayerFactory.logger().info("Stop called in state = " + state);
        if (state == PlayerState.DISCONNECTING ||
                state == PlayerState.DISCONNECTED) {
            return;
        }

        state = PlayerState.DISCONNECTING;
        if (peerClient != null) {
            peerClient.disconnect();
        }
    }

    // Proxy VideoSink to check if we are in cropping mode and crop (if needed)
    // and then forward the frame to the real renderer
    private class ProxyVideoSink implements VideoSink {
        /**
         * Swapped through setTarget(); both methods are synchronized, so a target cannot change
         * while a frame is being forwarded.
         */
        VideoSink target;
        int frameCount = 0;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                WebrtcVideoPlayerFactory.logger().info("Dropping frame in proxy because target is null.");
                frame.release();
                return;
            }

            frameCount++;
            WebrtcVideoPlayerFactory.logger().info("Rendering frame number " + frameCount);

            // Only the first frame after a state change from connecting or connected reports
            // buffering 100.
            if (state != PlayerState.FRAME_RECEIVED) {
                WebrtcVideoPlayerFactory.logger().info("First frame received in state = " + state);
                state = PlayerState.FRAME_RECEIVED;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bufferingListener != null)
                            bufferingListener.onBuffering(WebrtcVideoPlayer.this, 100);
                    }
                });
            }

            if (snapshotPending) {
                WebrtcVideoPlayerFactory.logger().info("Snapshot needed, pass frame to snapshots renderer");
                // submitFrame() retains its own reference, so the releases below do not affect the
                // snapshot.
                snapshotRenderer.submitFrame(frame);
                snapshotPending = false;
            }

            if (cropping) {
                // Any non-zero rotation takes the crop origin from the right and bottom margins.
                // For example, a 1920x1080 frame with margins 100,50,100,50 gives a 1720x980
                // region, which is then scaled to the renderer's size.
                int x = rotation == 0 ? cropLeft : cropRight;
                int y = rotation == 0 ? cropTop : cropBottom;
                int w = frame.getRotatedWidth() - cropLeft - cropRight;
                int h = frame.getRotatedHeight() - cropTop - cropBottom;

                int rw = renderer.getWidth();
                int rh = renderer.getHeight();

                WebrtcVideoPlayerFactory.logger().info("Apply cropX=" + x + ", cropY=" + y
                        + ", cropWidth=" + w + ", cropHeight=" + h
                        + "; wxh=" + rw + "x" + rh);

                VideoFrame.Buffer cropped = frame.getBuffer().cropAndScale(x, y, w, h, rw, rh);
                VideoFrame cf = new VideoFrame(cropped, rotation, frame.getTimestampNs());
                // The cropped buffer is separate, so the incoming frame is released right away and
                // the cropped frame is released after the target has used it.
                frame.release();

                target.onFrame(cf);
                cf.release();
            } else {
                if (rotation != 0) {
                    // The new frame wraps the same buffer, so the single release below drops the
                    // reference that the incoming frame held.
                    frame = new VideoFrame(frame.getBuffer(), rotation, frame.getTimestampNs());
                }
                target.onFrame(frame);
                frame.release();
            }
        }

        synchronized public void setTarget(VideoSink newTarget) {
            target = newTarget;
        }
    }

    public interface RenderListener {
        void onResolutionChanged(int w, int h);
        void onFirstFrameRendered();
        void onSurfaceSizeChanged(int w, int h);
    }

    @Override
    public void onFirstFrameRendered() {
        WebrtcVideoPlayerFactory.logger().info("First frame rendered");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFirstFrameRendered();
                }
            }
        });
    }

    /**
     * Sizes are not reported while cropping, because the renderer then shows a cropped region
     * scaled to its own size.
     */
    @Override
    public void onFrameResolutionChanged(final int videoWidth, final int videoHeight, final int rotation) {
        WebrtcVideoPlayerFactory.logger().info("Frame resolution changed: wxh=" + videoWidth + "x" + videoHeight + "; rotation=" + rotation);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null && ! cropping)
                    listener.onResolutionChanged(videoWidth, videoHeight);
            }
        });
    }

    /**
     * Forwards the size on the UI thread to the layout that registered as listener.
     */
    public void onSurfaceSizeChanged(final int width, final int height) {
        WebrtcVideoPlayerFactory.logger().info("Surface size changed: wxh=" + width + "x" + height);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSurfaceSizeChanged(width, height);
            }
        });
    }

}
