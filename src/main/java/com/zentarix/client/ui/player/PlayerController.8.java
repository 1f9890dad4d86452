package com.zentarix.client.ui.player;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import bootstrap.CameraBootstrap;
import com.zentarix.client.model.data.CloudInfoRepository;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.AppRaterPrefs;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.PlayerLauncher;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.StreamingFormat;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory;
import com.zentarix.sdk.ui.timeline.Timeline;
import app.events.ui.SpacingItemDecoration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import lazy.Lazy;
import locator.ServiceLocator;
import logging.Logger;
import panzoom.PanZoomController;
import panzoom.PanZoomListener;
import playback.PositionRequest;
import playback.VideoLayout;
import playback.VideoPlayer;
import camera.referrer.CameraReferrer;
import secret.SecretKeeper;
import app.player.buttons.FeatureSnapHelper;

public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener,
        FileSelector, VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener,
        VideoPlayer.BufferingListener, VideoPlayer.CompleteListener,
        PositionRequest.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static final Logger LOG = ServiceLocator.get(Logger.class);
    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private final Lazy<WebrtcVideoPlayerFactory> webrtcProvider = ServiceLocator.lazy(WebrtcVideoPlayerFactory.class);
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);

    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object stateLock = new Object();

    private String cameraId = "";
    private Integer cameraId2 = 0;

    private boolean autoScale = true;
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;
    private boolean playArchive = false; // if true then play archive
    private Long pendingSeekTime = null;
    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(
            new FeatureSelectionListener());
    private Boolean pendingPlayFlag = null;

    private boolean animationsDisabled = false;
    private boolean fullscreen = false;

    private RelativeLayout pttControls;

    private ViewGroup bottomContainer;
    private RecyclerView archiveRecycler;

    private ImageButton snapshotButton;
    private ImageButton archiveButton;
    private ImageButton backButton;
    private TextView timeText;
    private ViewGroup pttContainer;

    private View activePlayerView;
    private VlcVideoLayout vlcLayout;
    private WebrtcVideoLayout webrtcLayout;

    // video frame size; zero means match parent
    private int frameWidth;
    private int frameHeight;

    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean isZoomed = false;

    private TextView archiveLabel;

    private boolean controlsHidden2 = true;
    private AtomicBoolean errorPending = new AtomicBoolean(false);
    private boolean isDragging = false;

    private View controlsView;
    private ViewGroup videoContainer;
    private View archiveLayout2;
    Animation fadeOutAnimation;
    Animation fadeInAnimation;

    private RelativeLayout lockLayout;

    private boolean publicCamera = false;
    private CameraReferrer accessChecker;

    private ViewGroup archiveBar;
    private Timeline timeline;
    private View archiveControls;
    private View liveControls;

    private RelativeLayout overlayLayout; // loutLogo
    private FrameLayout videoFrame;

    private VideoLayout videoLayout;
    private VideoPlayer player;
    private RelativeLayout playerRoot;

    private PositionRequest archivePositionRequest;
    private PanZoomListener touchListener; // listener for player's touch events

    private AtomicInteger currentQuality = new AtomicInteger(2);

    private void setControlsEnabled2(boolean enabled, boolean showMessage) {
        timeline.setEnabled(enabled);
        liveControls.setEnabled(enabled);
        archiveControls.setEnabled(enabled);
        if (showMessage) {
            // the archive has no video records, show information about it
            LinearLayout loutArchLoader = (LinearLayout) findViewById(R.id.loutArchLoader);
            TextView noRecordsMsg = (TextView) findViewById(R.id.txtArchRecordsMsg);
            TextView archiveLoadMsg = (TextView) findViewById(R.id.txtArchLoadingMsg);

            loutArchLoader.setVisibility(View.GONE);
            noRecordsMsg.setText(getString(R.string.msgNoArchiveRecords));
            noRecordsMsg.setVisibility(View.VISIBLE);
            // if playArchive == true, we were trying to open camera's archive in playback mode
            if (playArchive) {
                // switching to live. check if we have to start it
                setPlayArchive(false);
                // Live is requested only when both autoRotate and cameraPaid hold; otherwise
                // message 6 is sent to the handler instead.
                if (autoRotate && cameraPaid) {
                    setPlaybackMode(PlayerMode.MODE_LIVE);
                    LOG.info("doRequestVideoStream 15");
                    requestVideoStream2();
                } else {
                    messageHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    /**
     * Set up handlers for player's touch events
     */
    private void initTouchListener() {
        touchListener = new PanZoomListener(videoLayout.getSurfaceView(), this, this, LOG);
    }

    /**
     * In fullscreen mode, check if time labels are overlapping with playercontrols. If so - hide
     * current time.
     */
    private void hideOverlappingTime() {
        if (fullscreen && !publicCamera) {
            // The same array is reused for each view; only the x coordinate is read.
            int[] location = new int[2];
            snapshotButton.getLocationInWindow(location);
            int snapshotPosition = location[0];
            timeText.getLocationInWindow(location);
            int currentTimeRight = location[0] + timeText.getWidth();
            archiveLabel.getLocationInWindow(location);
            int archiveTimeRight = location[0] + archiveLabel.getWidth();
            // A left edge of 0 for the snapshot button leaves both labels unchanged. Example:
            // snapshot at 900 px and time text ending at 880 px give a distance of 20. If that is
            // under the margin, the time is hidden.
            if (snapshotPosition != 0) {
                int distance = snapshotPosition - currentTimeRight;
                int distance2 = snapshotPosition - archiveTimeRight;
                LOG.info(
                        "snapshotLeft: " + snapshotPosition + ", timeRight: " + currentTimeRight +
                                ", time width: " + timeText.getWidth() + ", timeDistance: " +
                                distance + ", dateDistance: " + distance2);
                if (distance < getResources().getDimensionPixelSize(
                        R.dimen.player_landscape_time_right_margin)) {
                    // hide current time label if it is too close to control buttons
                    timeText.setVisibility(View.GONE);
                } else {
                    timeText.setVisibility(View.VISIBLE);
                }
                // The archive label can be shown only in archive mode, and only when it clears the
                // same margin.
                if (playbackMode == PlayerMode.MODE_ARCHIVE && distance2 >= getResources()
                        .getDimensionPixelSize(R.dimen.player_landscape_time_right_margin)) {
                    archiveLabel.setVisibility(View.VISIBLE);
                } else {
                    archiveLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the counters of successful and failed launches.
     */
    private void updateSuccessCounters() {
        AppRaterPrefs raterPrefs = new AppRaterPrefs(this);
        successCount = raterPrefs.getSuccessCount();
        errorCount = raterPrefs.getErrorCount();
        LOG.info(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", successCount,
                errorCount, isZoomed));
    }

    private void setSnapshotVisibility(int visibility) {
        // The button is forced to GONE whenever canUsePushToTalk() is false, whatever visibility
        // is passed in.
        archiveButton.setVisibility(canUsePushToTalk() ? visibility : View.GONE);
    }

    /**
     * Applies the stored frame size to the video frame container; zero means match parent.
     */
    private void applyVideoSize() {
        ViewGroup.LayoutParams lp = archiveBar.getLayoutParams();
        // A stored size of 0 maps to MATCH_PARENT for that dimension.
        lp.width = frameWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : frameWidth;
        lp.height = frameHeight != 0 ? frameHeight : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Bootstraps access to the referred camera; restarts the player on success and shows the
     * error otherwise.
     */
    private void startBootstrap() {
        final String streamKey = accessChecker.toStreamKey().toString();
        final CameraBootstrap bootstrap = new CameraBootstrap(accessChecker.accessToken,
                streamKey, getCameraMapHolder(), getAuthController(),
                ServiceLocator.get(CloudInfoRepository.class));
        LOG.info(
                "BTSTRP bootstrap starting for camera " + bootstrap.getCameraId() + ", id " +
                        bootstrap.getAccessTokenId());
        bootstrap.bootAsync(new CallStatusListener<Object>() {
            @Override
            public void onChanged(NetworkCall<Object> networkCall, CallStatus status, Object result,
                    NetworkError error) {
                // Only completed statuses are handled. Neither success nor failure is acted on
                // while the call is still pending.
                if (!status.isCompleted()) {
                    return; // ignore call in pending status
                }
                if (status == CallStatus.SUCCEEDED) {
                    long archive = accessChecker.timestamp;
                    // A range of 0 is passed on as null, meaning no range.
                    Long range = accessChecker.range == 0L ? null : accessChecker.range;
                    LOG.info(
                            "BTSTRP bootstrap complete, restart player: camera " +
                                    bootstrap.getCameraId() + ", id " +
                                    bootstrap.getAccessTokenId() + ", archive: "
                                    + archive + ", range " + range);
                    PlayerLauncher launcher =
                            new PlayerLauncher("BTSTRP-success", getCameraMapHolder(),
                                    getSharedSettings())
                                    .withCameraId(streamKey)
                                    .disableCamerasOnFinish()
                                    .withNoAnimation();
                    // A timestamp of 0 opens the player without a time; any other value opens it
                    // at that time.
                    if (archive != 0L) {
                        launcher.withTime(archive, range);
                    }
                    launcher.start(PlayerController.this);
                } else if (status == CallStatus.FAILED) {
                    String err = error.getMessage();
                    LOG.info(
                            "BTSTRP bootstrap failed: camera " + bootstrap.getCameraId() + ", id " +
                                    bootstrap.getAccessTokenId() + ", error: " + err);

                    // The error is kept on the referrer so it can be shown. When there is no
                    // referrer, a new one is built from the stream key.
                    accessChecker = accessChecker != null
                            ? accessChecker.withError(err)
                            : CameraReferrer.forError(streamKey, err);
                    messageHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void requestWebrtcUrl() {
        final String cameraId = getCameraContextFor("getWebrtcWebsocketUrl").getCameraId();
        // The quality is read at request time, so a change to currentQuality applies to the next
        // URL request.
        ImageQuality quality = ImageQuality.fromInt(currentQuality.get());
        NetworkCall<VideoUrl> call = networkSdk.getApi5Service().getLiveStreamUrl(cameraId, quality,
                StreamingFormat.WEBRTC);
        call.enqueue(new CallStatusListener<VideoUrl>() {
            @Override
            public void onChanged(NetworkCall<VideoUrl> networkCall, CallStatus status,
                    VideoUrl result, NetworkError error) {
                // ignore results once the player is gone or the activity is not resumed
                if (player == null
                        || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    return;
                }
                if (status == CallStatus.SUCCEEDED) {
                    final String liveUrl = result.getUrl();
                    SecretKeeper keeper = networkSdk.getSecretKeeper();
                    // The log gets the decoded URL passed through the SecretKeeper when one
                    // exists. The player itself always receives the raw URL.
                    String loggedUrl = keeper != null ? keeper.map(Uri.decode(liveUrl)) : liveUrl;
                    LOG.debug("WEBRTC URL=" + loggedUrl);
                    // The URL is loaded on the UI thread rather than on the thread that delivered
                    // the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadArchiveUrl(liveUrl);
                        }
                    });
                } else if (status == CallStatus.FAILED) {
                    LOG.error("WEBRTC URL ERROR: " + error);
                    Message msg = Message.obtain(messageHandler, 5,
                            getString(R.string.errNetwUnavailable));
                    messageHandler.sendMessage(msg);
                }
            }
        });
        // The call is kept in pendingCalls alongside other requests in flight.
        pendingCalls.add(call);
    }

    private void setViewVisibleAnimated(View view, boolean visible) {
        final int vis = visible ? View.VISIBLE : View.GONE;
        // The animation starts only on an actual change, so repeated calls with the same state do
        // not restart the fade.
        if (view.getVisibility() != vis) {
            view.startAnimation(visible ? fadeInAnimation : fadeOutAnimation);
            view.setVisibility(vis);
        }
    }

    /**
     * Updates state of the Timeline widget depending on the camera's availability.
     */
    private void updateTimelineState() {
        // The same lock guards camera access in getPlayerSize, so camera and server fields are
        // read consistently here.
        synchronized (stateLock) {
            updateControlsVisibility();
            if (publicCamera) {
                resetViews();
                setControlsEnabled2(false, false);
                pendingPlayFlag = false;
                controlsView.setVisibility(View.GONE);
                return;
            }
            boolean archiveViewAllowed = canViewArchive();
            LOG.info("TimelineState: " + "locked=" + animationsDisabled + " archiveViewAllowed=" +
                    archiveViewAllowed + " hasRemoteArchive=" + camera.isRemoteArchiveActive() +
                    " hasLocalArchive=" + server.hasLocalArchive());
            // In the locked state the views are reset and the timeline is left alone.
            if (animationsDisabled) {
                resetViews();
                pendingPlayFlag = false;
            } else if (archiveViewAllowed) {
                // With neither a remote nor a local archive, the archive layout is hidden while
                // the other controls stay visible.
                if (!camera.isRemoteArchiveActive() && !server.hasLocalArchive()) {
                    archiveLayout2.setVisibility(View.GONE);
                }
                controlsView.setVisibility(View.VISIBLE);
                controlsView.setEnabled(true);
                showTimelineControls();
                // pendingPlayFlag works as a three-state value. The disabled branches set it to
                // false, and the first pass back into the allowed branch reloads the current day
                // once and sets it to true. Null never triggers a reload.
                if (pendingPlayFlag != null && !pendingPlayFlag) {
                    pendingPlayFlag = true;
                    LOG.info("timeline SPAM 4");
                    timeline.reloadCurrentDay();
                }
            } else {
                timeline.cancelUpdater();
                timeline.clearRecords();
                setControlsEnabled2(false, true);
                pendingPlayFlag = false;
                controlsView.setVisibility(View.GONE);

                if (playerRoot != null) {
                    // Posted so the sizes are recalculated after the visibility changes above have
                    // been applied to the layout.
                    playerRoot.post(new Runnable() { // recalc layout with disabled timeline
                        @Override
                        public void run() {
                            LOG.info("relayoutPlayerElements <- updateTimelineState");
                            applyVideoSizes();
                            showPlayerBackground();
                        }
                    });
                }
            }
        }
    }

    /**
     * Displays loutLock above all other views and updates the timeline state.
     */
    private void showLock() {
        lockLayout.setVisibility(View.VISIBLE);
        LOG.info("loutLock is set to be visible");
        lockLayout.bringToFront();
        LOG.info("loutLock is brought to front (1)");
        // The flag must be set before updateTimelineState so the locked branch is taken there.
        animationsDisabled = true;
        updateTimelineState();
        pttControls.setVisibility(View.GONE);
    }

    private void setupBottomBar() {
        archiveRecycler = findViewById(R.id.bottom_button_bar);
        new FeatureSnapHelper().attachToRecyclerView(archiveRecycler);
        archiveRecycler.addItemDecoration(
                new SpacingItemDecoration(this, R.dimen.mb_button_margin_end, 0));
        archiveRecycler.setHasFixedSize(true);
        archiveRecycler.setAdapter(buttonAdapter);
        setupButtonBar();
    }

    private boolean isCameraInRoster() {
        String id = getCameraContextFor("checkCameraInRoster").getCameraId();
        boolean result = getCameraMapHolder().getCameraMap().get(id) != null;
        if (!result) {
            // The activity is finished when the camera is missing. Callers should stop on a false
            // result.
            finish();
            LOG.info("Camera is not in roster: " + id);
        }
        return result;
    }

    private void initLogoLayout() {
        overlayLayout = (RelativeLayout) findViewById(R.id.loutLogo);
    }

    /**
     * Shows the firmware update message at most once a day per camera.
     */
    private void checkFirmwareUpdate() {
        com.zentarix.sdk.network.data.v5.Camera camera =
                (com.zentarix.sdk.network.data.v5.Camera) getDefaultCameraContext().getCameraFeed()
                        .getState().getValue();
        // There is no camera state yet, so there is nothing to decide on; no timestamp is written.
        if (camera == null) {
            return;
        }
        long curTime = System.currentTimeMillis();
        SharedPreferences fwUpdatePrefs =
                getSharedPreferences("fwUpdatesTimestamps", MODE_PRIVATE);
        // The key combines cameraId and cameraId2, so each camera on each server has its own
        // once-a-day limit.
        long lastTime = fwUpdatePrefs.getLong("lastUpdateMessageTimestamp_" + cameraId + "_" + cameraId2, 0L);
        LOG.info("lastUpdateMessageTimestamp read from prefs: " + lastTime);
        long diff = curTime - lastTime;
        // 86400000 ms is 24 hours. The timestamp is written only when the dialog is actually
        // shown, so a rejected check is retried on the next call.
        if (diff > 86400000L) {
            server.getServerInfo();
            boolean updatable = CameraFeatures.getHasFirmwareUpdateFeature(camera);
            if (server.isUpdateAvailable() && autoScale && cameraPaid && server.isOwner() && updatable) {
                showUpdateDialog();
                SharedPreferences.Editor editor = fwUpdatePrefs.edit();
                editor.putLong("lastUpdateMessageTimestamp_" + cameraId + "_" + cameraId2, curTime);
                editor.apply();
                LOG.info("Shown update message for sid=" + cameraId + ", cid="
                        + cameraId2);
            } else {
                LOG.info("lastUpdate params: " + server.isUpdateAvailable() + " " + autoScale + " "
                        + server.isOwner() + " hasPlugin=" + updatable);
            }
        } else {
            LOG.info("Seconds elapsed since last update message: " + diff + "for sid=" + cameraId
                    + ", cid=" + cameraId2);
        }
    }

    private int getPlayerSize() {
        int width, height;
        if (publicCamera) {
            // For a public camera the size comes from the referrer; otherwise it is read from the
            // camera under the state lock.
            CameraReferrer referrer = this.accessChecker;
            width = referrer.width;
            height = referrer.height;
        } else {
            synchronized (stateLock) {
                width = camera.getWidth();
                height = camera.getHeight();
            }
        }
        return getSampleSize(this, width, height);
    }

    /**
     * Brings the player to the requested engine and enabled state. errorPending holds the
     * "enabled" state and isDragging holds "uses WebRTC", so a call that matches both returns
     * without touching the current player.
     */
    private void setupPlayer(boolean isWebrtc, boolean shouldEnable) {
        if ((errorPending.get() == shouldEnable) && (isDragging == isWebrtc)) {
            // The player has already been set up for this situation, no action required
            return;
        }
        LOG.info("Setup player: useWebrtc = " + isWebrtc + "; enabled = " + shouldEnable);

        // Both flags are stored before any work, so the nested disable call below does not hit the
        // early return. Its flags differ from the ones just written.
        errorPending.set(shouldEnable);
        isDragging = isWebrtc;

        if (shouldEnable) {
            // Make sure player is disabled prior to enabling it
            if (player != null) {
                // Tears down any existing player first, even one of the same engine, so only one
                // player and one set of listeners is ever attached.
                setupPlayer(isWebrtc, false);
                // the nested call has cleared the flag
                errorPending.set(shouldEnable);
            }

            if (isWebrtc) {
                LOG.info("Create webrtc player");
                videoLayout = webrtcLayout;
                activePlayerView = webrtcLayout;
                // The WebRTC factory is resolved lazily, so it is only looked up the first time a
                // WebRTC player is needed.
                player = webrtcProvider.getValue().createPlayer(this, webrtcLayout);
                // Only the layout of the active engine stays visible; the other one is hidden.
                vlcLayout.setVisibility(View.GONE);
            } else {
                LOG.info("Create vlc player");
                videoLayout = vlcLayout;
                activePlayerView = vlcLayout;
                player = ZentarixVlcPlayerSdk.get().createPlayer(this, vlcLayout);
                webrtcLayout.setVisibility(View.GONE);
            }
            activePlayerView.setVisibility(View.VISIBLE);

            // The touch listener wraps the surface view of the layout just chosen, so it is
            // rebuilt for each new player.
            initTouchListener();
            activePlayerView.setOnTouchListener(touchListener);

            player.setBufferingListener(this);
            player.setCompleteListener(this);
            videoLayout.setSurfaceReadyListener(this);
            videoLayout.setSurfaceLayoutChangedListener(this);
            videoLayout.start();
        } else {
            if (player != null) {
                // The layout is stopped and its listeners are detached before the player is
                // disposed. Any archive position request tied to this player is also dropped.
                videoLayout.stop();
                videoLayout.setSurfaceReadyListener(null);
                videoLayout.setSurfaceLayoutChangedListener(null);
                archivePositionRequest = null;

                player.setErrorListener(null);
                player.setBufferingListener(null);
                player.setCompleteListener(null);
                player.dispose();

                player = null;
                videoLayout = null;
                // The VLC SDK is released on every teardown, including when the player being
                // removed is a WebRTC one.
                ZentarixVlcPlayerSdk.get().release(this);
            }
        }
    }
}
