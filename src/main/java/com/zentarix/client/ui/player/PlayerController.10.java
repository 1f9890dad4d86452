package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.text.TimeUtils;
import camera.CameraId;
import camera.referrer.CameraReferrer;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.VideoQualitySettings;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.PtzFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.ui.timeline.Timeline;
import locator.ServiceLocator;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import logging.Logger;
import panzoom.PanZoomController;
import player.analytics.PlayerAnalytics;
import kotlin.Pair;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurface;

public class PlayerController extends BaseToolbarActivity implements
    OnSpeedChangedListener,
    FileSelector,
    VideoLayout.SurfaceReadyListener,
    VideoLayout.SurfaceLayoutListener,
    VideoPlayer.BufferingListener,
    VideoPlayer.CompleteListener,
    VideoSurface.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController, ArchiveExportRangeFragment.ArchiveExportRangeListener {
    private static final Logger LOG = ServiceLocator.get(Logger.class);

    private static final String CURRENT_TIME = "CURRENT_TIME";
    private static final String PLAY_ARCHIVE = "PLAY_ARCHIVE";
    private static final String DAY_INDEX = "DAY_INDEX";

    private static final int MSG_BUFFERING_END = 0x1;
    private static final int MSG_BUFFERING_START = 0x3;

    private static final int PLAYER_OPERATION_RELEASE = 1;

    private static Handler mainHandler;

    private int lastTimelinePosition = Integer.MAX_VALUE;

    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;
    private boolean isMuted = false;

    /**
     * Does nothing while there is no player, so isMuted keeps its old value. Volume is set to
     * either 0 or 100.
     */
    public void setSoundMuted(boolean muted) {
        if (player != null) {
            int volume = player.getVolume();
            if (muted) {
                LOG.debug("Mute sound, current volume = " + volume);
            } else {
                LOG.debug("Unmute sound, current volume = " + volume);
            }
            LOG.debug("VideoLayout-- - sound mute: " + muted);
            player.setVolume((muted) ? 0 : 100);
            isMuted = muted;
        }
    }

    private AtomicInteger maxRetries = new AtomicInteger(3);
    private AtomicInteger currentQuality = new AtomicInteger(2);

    private RelativeLayout controlsLayout2;

    private int currentPosition;
    private String cameraId = "";
    private Integer cameraId2 = 0;
    private String currentPlayerId;
    private long currentTime = 0;
    private Long requestedTime = null;
    private ViewGroup eventsPanel;
    private ViewGroup bottomContainer;
    private ImageButton alertsButton;
    private boolean playArchive = false;
    private View controlsView;
    private CameraReferrer accessChecker;
    private RelativeLayout playerRoot;
    private RelativeLayout archiveHeaderLayout;
    private Timeline timeline;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;
    private FrameLayout videoFrame;
    private Pair<Long, Long> archiveRange = null;
    private View infoPanel2;
    private TextView archiveLabel;
    private ViewGroup videoContainer;
    private String cameraName;
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object cameraLock = new Object();
    protected int archiveState;
    private VideoPlayer player;
    private boolean fullscreen = false;
    private boolean controlsHidden = false;
    private boolean autoHideEnabled = false;
    private boolean publicCamera = false;

    @Override
    protected boolean isLoginRequired() {
        return !publicCamera;
    }

    /**
     * Any positive percent marks the buffer as ready and turns live-mode autoRotate back on. START
     * goes out once per buffering cycle; END goes out at 100 or more and clears the flag. A first
     * call at 100 sends START then END.
     */
    @Override
    public void onBufferingUpdate(final VideoPlayer videoPlayer,
                                  final float percent) {
        if (percent > 0) {
            bufferReady = true;
            if (!autoRotate && playbackMode == PlayerMode.MODE_LIVE) {
                autoRotate = true;
            }
        }

        LOG.debug("Buffering: " + percent + "; mIsBuffering=" + buffering);

        if (!buffering) {
            buffering = true;
            messageHandler.sendEmptyMessage(MSG_BUFFERING_START);
        }
        if (percent >= 100f) {
            buffering = false;
            messageHandler.sendEmptyMessage(MSG_BUFFERING_END);
        }
    }

    private TextView archiveTitle;
    private boolean buffering;
    private RelativeLayout pttControls;
    private ImageButton backButton;
    private ImageButton fullscreenButton;
    private ImageButton landscapeButton;
    private VideoLayout videoLayout;
    private volatile boolean bufferReady = false;

    private volatile boolean destroyed = false;
    private ViewGroup pttContainer;

    /**
     * Returns true only if a push-to-talk fragment existed and was removed. Exceptions are logged
     * and give false.
     */
    public boolean closePushToTalk() {
        final FragmentManager fm = getSupportFragmentManager();
        final PushToTalkFragment pttFragment = findPttFragment();
        if (pttFragment != null) {
            try {
                pttFragment.stopPtt();
                fm.l()
                    .s(pttFragment)
                    .l();
                fm.c0();
                hideControls();
                return true;
            } catch (Exception e) {
                LOG.error(e);
                return false;
            }
        }
        return false;
    }

    /**
     * Synchronized so only one task is held in archiveExportTask; a running one is cancelled
     * before its replacement starts.
     */
    synchronized void runPlayerOperation(int op) {
        if (archiveExportTask != null) {
            archiveExportTask.cancel(true);
        }

        PlayerOperationTask pot = new PlayerOperationTask();
        archiveExportTask = pot;
        pot.execute(op);
    }

    PlayerOperationTask archiveExportTask;

    @Override
    public void onExportRangeChanged(long start, long end) {
        timeline.setVisibleRange(start, end);
        timeline.showRange(start, end);
    }

    @Override
    public void onExportRangeConfirmed(long startTime, long endTime) {
        ArchiveExportLauncher.start(this, getDefaultCameraContext().getCameraId(), startTime, endTime);
    }

    public void switchToLive() {
        LOG.debug("Switch to LIVE mode!");
        setPlaybackMode(PlayerMode.MODE_LIVE);
        LOG.debug("doRequestVideoStream 4");
        requestVideoStream2();
    }

    @Override
    public void onTap() {
        final PushToTalkFragment pttFragment = findPttFragment();
        // In landscape fullscreen, an open push-to-talk panel is toggled against the video
        // container; otherwise the controls are toggled. Elsewhere the video buttons toggle
        // according to controlsLayout2.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreen) {
            if (pttFragment != null) {
                final boolean pttVisible = pttControls.getVisibility() == View.VISIBLE;
                animateVideoContainer(!pttVisible);
                controlsHidden = pttVisible;
                showVideoButtons(!autoHideEnabled, true);
            } else {
                if (controlsHidden) {
                    setControlsVisible(true, true);
                } else {
                    setControlsVisible(false, true);
                }
            }
        } else {
            showVideoButtons(!(controlsLayout2.getVisibility() == View.VISIBLE), true);
        }
    }

    @Override
    public void onDoubleTap() {
        getSelectedCamera().handleDoubleTap();
    }

    private PtzLayout ptzLayout;

    public void resetPtzLayout() {
        ptzLayout.hideProgressAfterDelay();
    }

    @Override
    public boolean isZoomEnabled() {
        // Zoom needs one of archive states 1, 7 or 2 and a video with nonzero width and height.
        boolean isSupportedDCMode = (archiveState == 1) || (archiveState == 7) || (archiveState == 2);
        boolean isVideoPlaying = videoLayout != null && videoLayout.getVideoWidth() > 0 && videoLayout.getVideoHeight() > 0;
        return isSupportedDCMode && isVideoPlaying;
    }

    private long successCount = 0;
    private long errorCount = 0;
    private boolean anySuccess = false;
    private boolean isZoomed = false;

    /**
     * Only the first call counts. It bumps one of the two counters, and every later call is
     * ignored. isZoomed takes the outcome of that first call.
     */
    protected void recordPlaybackResult(boolean success) {
        if (!anySuccess) {
            if (success) {
                successCount++;
            } else {
                errorCount++;
            }
            anySuccess = true;
            isZoomed = success;
        }
    }

    public boolean canViewArchive() {
        // Always false for public cameras. Unlike events, paid status is not required.
        return (!publicCamera && (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.ARCHIVE)));
    }

    public boolean canViewEvents() {
        // Events also require a paid camera on top of ownership or EVENTS permission.
        return (!publicCamera && (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.EVENTS)) && camera.isPaid());
    }

    public void updateTimeMark(long mark) {
        // Formatting happens on the calling thread; only the label update is posted to the UI
        // thread.
        final String time = TimeUtils.getTimeFormat().format(new Date(mark));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                archiveLabel.setText("(" + time + ")");
            }
        });
    }

    @Override
    public void onQuickSwipe() {
        getSelectedCamera().handleQuickSwipe();
    }

    @Override
    public CameraContext getCameraContextFor(final String actor) {
        final Intent consumedIntent = getIntent();
        // A missing or empty "player-caller" extra becomes "<unknown_activity>". Caller "Main" and
        // actor "player.onNewIntent" give "Main :: player.onNewIntent".
        String origin = consumedIntent != null ? consumedIntent.getStringExtra("player-caller") : null;
        if (origin == null || origin.isEmpty()) {
            origin = "<unknown_activity>";
        }
        origin += " :: " + actor;
        return super.getCameraContextFor(origin);
    }

    @Override
    public void onSideTap() {
        getSelectedCamera().handleSideTap();
    }

    public boolean isLiveMode() {
        return (playbackMode == PlayerMode.MODE_LIVE);
    }

    public boolean isLiveStreamActive() {
        return ((playbackMode == PlayerMode.MODE_LIVE) && (archiveState == 7 || archiveState == 1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pending hide is rescheduled on every touch, and the event is still dispatched
        // normally.
        if (hasPendingHide()) {
            scheduleHideControls(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When the camera is not public, server and camera must already be set, because they are
     * dereferenced without a check.
     */
    public boolean canUsePtz() {
        if (publicCamera) {
            return false;
        }

        ServerInfo info = server.getServerInfo();
        List<CameraFeature> features = info != null ? info.getFeatures() : null;
        Collection<PtzFeature> ptzFeatures = camera.getPtzFeatures();
        List<String> permissions = camera.getCameraPermissions();
        LOG.debug("Permissions: " + permissions);

        // Needs ownership or both PTZ and LIVE permissions, and a server that lists the PTZ
        // feature. The camera must also have PTZ features other than CENTER alone: {CENTER} gives
        // false, {CENTER, ZOOM} gives true. Missing server info gives false.
        return (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.PTZ, CameraPermissionTypes.LIVE))
            && (features != null && features.contains(CameraFeature.PTZ)) && (ptzFeatures != null) &&
            !ptzFeatures.isEmpty() && (ptzFeatures.size() != 1 || !ptzFeatures.contains(PtzFeature.CENTER));
    }

    void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setOrientationLocked(true);
            }

            if (isTabletLayout()) {
                setFullscreen(true);

                // Same single pending message 2 rule as on configuration change, limited here to
                // tablet layouts.
                uiHandler2.removeMessages(2);

                if (!isExportDialogShown()) {
                    uiHandler2.sendEmptyMessageDelayed(2, 5000);
                }
            }
        } else {
            if (isTabletLayout()) {
                setFullscreen(false);
            } else {
                setOrientationLocked(false);
            }
        }
    }

    public boolean canUsePushToTalk() {
        if (publicCamera) {
            return false;
        }

        com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext()
            .getCameraFeed()
            .getLiveData()
            .getValue();
        // The camera feed may not have produced a value yet; treat that as no push-to-talk.
        if (camera == null) {
            return false;
        }

        return (server.isOwner() || camera.getPermissions()
            .contains(CameraPermissionTypes.LIVE.getValue())) && CameraFeatures.getHasPushToTalkFeature(camera);
    }

    @Override
    public int getVideoHeight() {
        return (videoLayout != null) ? videoLayout.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return (videoLayout != null) ? videoLayout.getVideoWidth() : 0;
    }

    public boolean isTabletLayout() {
        // The root view's tag must be set; anything other than "phone" counts as a tablet layout.
        return (!playerRoot.getTag()
            .equals("phone"));
    }

    public void setupLayoutListeners() {
        playerRoot.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    LOG.debug(null);
                    final Message msg = uiHandler2.obtainMessage(0);
                    uiHandler2.sendMessage(msg);

                    // The listener removes itself, so only the first global layout posts message
                    // 0. The delayed posts below keep coming regardless.
                    AppUtils.removeLayoutListener(playerRoot.getViewTreeObserver(), this);
                }
            });

        // the same layout message is also posted after a few fixed delays
        int delays[] = { 20, 200, 600, 2000 };
        for (int delay : delays) {
            final Message msg = uiHandler2.obtainMessage(0);
            // Every listed delay is positive, so with these values the immediate branch is not
            // taken.
            if (delay > 0) {
                uiHandler2.sendMessageDelayed(msg, delay);
            } else {
                uiHandler2.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final Logger logger = LOG;
        logger.debug(null);

        switch (requestCode) {
            case 0:
                controlsView.setEnabled(true);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (controlsHidden) {
                        setControlsVisible(true, false);
                    }

                    // A result without a "timestamp" extra falls back to 0 and is still applied to
                    // the timeline.
                    long timestamp = data.getLongExtra("timestamp", 0);
                    int delta = timeline.getSelectedDayIndex();
                    timeline.setDate(timestamp);
                    // The sign is flipped so the shift runs opposite to the index change: index 5
                    // before and 3 after gives delta = -(3 - 5) = 2.
                    delta = -(timeline.getSelectedDayIndex() - delta);

                    getSelectedCamera().shiftDay(delta);

                    logger.debug("timeline SPAM 3");

                    timeline.reloadCurrentDay();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isExportDialogShown()) {
            showArchiveExport(null);
        } else {
            closePushToTalk();
            // A public camera finishes and restarts the app start scenario, then still falls
            // through to the player release below.
            if (publicCamera) {
                finish();
                getAppNavigator().runAppStartScenario(this, true);
                LOG.debug("onBackPressed: closing application");
            }

            // With a player present, release runs asynchronously and backPressed is set;
            // handleBackPress is called directly only when there is no player.
            if (player != null) {
                LOG.debug("ON-RELEASE-PLAYER on back pressed");
                LOG.debug("BACKPRS_HUNT send release, player=" + player);
                backPressed = true;
                runPlayerOperation(PLAYER_OPERATION_RELEASE);
                LOG.debug("AFTER-RELEASE-PLAYER on back pressed");
            } else {
                LOG.debug("BACKPRS_HUNT done! go back - onBackPressed");
                handleBackPress();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While the export dialog is shown outside portrait, orientation is pinned and everything
        // below is skipped, including the layout reset.
        if (isExportDialogShown() && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            return;
        }

        final ViewGroup.LayoutParams lp = bottomContainer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        final Logger logger = LOG;
        logger.debug("VideoLayout - reset");
        if (videoLayout != null) {
            videoLayout.reset();
        }

        updateButtonHeight();

        final boolean isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
        logger.debug(String.format("onConfigurationChanged, isPortrait = %d", (isPortrait ? 1 : 0)));
        if (isPortrait) {
            fullscreenButton.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
            landscapeButton.setVisibility(View.GONE);
            archiveHeaderLayout.setVisibility(View.GONE);
        } else {
            fullscreenButton.setVisibility(View.GONE);
            landscapeButton.setVisibility(View.VISIBLE);
        }

        if (!isTabletLayout()) {
            setFullscreen(!isPortrait);

            // Removing first keeps at most one delayed message 2 pending. None is queued while the
            // export dialog is shown.
            uiHandler2.removeMessages(2);

            if (!isExportDialogShown()) {
                uiHandler2.sendEmptyMessageDelayed(2, 5000);
            }
        } else if (isPortrait || !fullscreen) {
            setFullscreen(true);
            setFullscreen(false);
        }

        resumeVideo();

        notifyControlsUpdate();

        getSelectedCamera().onOrientationChanged(isPortrait, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug(null);

        ProcessLifecycleOwner.get()
            .getLifecycle()
            .addObserver(this);

        // Static, so it refers to the handler of the most recently created player.
        mainHandler = uiHandler2;
        currentPlayerId = Math.random() + "@" + System.currentTimeMillis();
        sendKillDuplicateBroadcast(currentPlayerId);

        try {
            // A failed registration is only logged, and the player keeps running without these
            // broadcasts.
            registerReceiver(otherPlayerReceiver, new IntentFilter("com.extcam.cameraviewer.KILL_DUPLICATE_PLAYER"));
        } catch (Exception e) {
            LOG.warn("cannot register receiver for \"other player started\" broadcasts");
        }

        boolean launchDataValid = handleLaunchIntent(getIntent());

        // Invalid launch data ends the activity before setContentView, so no views or player are
        // created.
        if (!launchDataValid) {
            LOG.error("Not enough setup information supplied.");
            setResult(Activity.RESULT_CANCELED);
            stopStreamSession();
            finish();
            return;
        }

        if (publicCamera) {
            LOG.debug("trying to avoid showing start screen");
            sendBroadcast(new Intent("com.extcam.cameraviewer.CANCEL_START_SCREEN_ACTION"));
            LOG.debug("cancel start screen broadcast sent");

            if (!accessChecker.hasError()) {
                CameraId camKey = accessChecker.toStreamKey();
                LOG.debug("datadump: " + camKey + ", " + accessChecker.cameraName + " " + accessChecker.width + " " + accessChecker.height + " ");
                cameraId = camKey.getCameraId();
                cameraId2 = camKey.getCameraId2();
                cameraName = accessChecker.cameraName;
                surfaceWidth = accessChecker.width;
                surfaceHeight = accessChecker.height;

                frameWidth = surfaceWidth;
                frameHeight = surfaceHeight;
            }
        }

        if (!publicCamera) {
            // Saved time, archive flag and day index are restored only for non-public cameras.
            if (savedInstanceState != null) {
                currentTime = savedInstanceState.getLong(CURRENT_TIME);
                setPlayArchive(savedInstanceState.getBoolean(PLAY_ARCHIVE));
                currentPosition = savedInstanceState.getInt(DAY_INDEX);
            }
        }

        if (!publicCamera) {
            incrementUsageCounter();
        }

        // maxRetries is loaded with the saved quality setting, and currentQuality is derived from
        // it.
        maxRetries.set(VideoQualitySettings.getSavedQuality(this));
        currentQuality.set(selectVideoQuality(maxRetries.get()));

        updateSuccessCounters();
        reportPlaybackStats();

        setContentView(R.layout.playback);

        AppUtils.ScreenOrientationLock.unlockOrientation(this);

        if (server != null) {
            server.getServerInfo();
        }

        initViews();

        // WebRTC is chosen only in live mode and only when the setting enables it.
        final boolean useWebRTC = (playbackMode == PlayerMode.MODE_LIVE) && AppSettings.getUseWebrtcPlayer(this);
        setupPlayer(useWebRTC, true);

        updateSuccessCounters();

        // && binds tighter than ||, so this reads as (public camera, no access error and no access
        // token) or (not public, autoRotate and cameraPaid both true).
        if (publicCamera && !accessChecker.hasError() && (accessChecker.accessToken == null) || !publicCamera && autoRotate && cameraPaid) {
            watchForBufferStall();
        }

        if (archiveRange != null) {
            messageHandler.sendEmptyMessage(10);
        }
        getAnalytics().trackScreen(this, "\u041f\u043b\u0435\u0435\u0440 Live");

        registerAnalytics(new PlayerAnalytics(this));
        PlayerController playerController = this;
        getSession().getLogoutLiveData().getLiveData().observe(this, logout -> playerController.checkAccessToken(logout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (!publicCamera && !isExportDialogShown()) {
            getMenuInflater().inflate(R.menu.player_menu, menu);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        LOG.debug(null);

        stopStreamSession();

        try {
            unregisterReceiver(otherPlayerReceiver);
        } catch (Exception e) {
            LOG.warn("cannot register receiver for \"other player started\" broadcasts");
        }

        setBackgroundNotification(false);
        reportPlaybackStats();

        // signal operation task to stop
        if (archiveExportTask != null) {
            archiveExportTask.cancel(true);
        }

        // Disposal runs on a separate thread, so onDestroy does not wait for it to finish.
        if (player != null) {
            Thread waitDisposed = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOG.debug("player stopping - destroy");
                    LOG.debug("VideoLayout-- - onDestroy (in thread)");
                    player.dispose();
                    player = null;
                    LOG.debug("player stopped - destroy");
                }
            });

            waitDisposed.start();
        }

        // Clearing every handler keeps delayed messages from running after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiHandler2.removeCallbacksAndMessages(null);
        archiveLoaderHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private Handler hideHandler = new Handler();
    private Handler uiHandler = new Handler();
    private boolean backPressed = false;

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        LOG.debug(null);

        synchronized (cameraLock) {
            String prevCameraId = getDefaultCameraContext().getCameraId();

            if (intent != null) {
                getDefaultCameraContext().getServer()
                    .getName();

                cameraName = getDefaultCameraContext().getCamera()
                    .getName();

                // The title is built from the camera id read before the new intent is examined.
                setCameraTitle(getCameraMap().getFullName(prevCameraId));

                CameraContext newCameraContext = null;
                try {
                    newCameraContext = getCameraContextFor("player.onNewIntent");
                } catch (RuntimeException exc) {
                    // camera context is unavailable, keep the current state
                }

                // An unavailable context or a camera missing from the map keeps the current camera
                // unchanged.
                if ((newCameraContext == null) || !newCameraContext.isCameraPresent(getCameraMapHolder())) {
                    return;
                }

                Camera newCamera = newCameraContext.getCamera();
                if (newCamera == null) {
                    return;
                }

                // AUTO maps to false; any other mode gives true only for ON.
                autoRotate = (newCamera.getOnlineMode() == AutoValue.AUTO) ?
                    (false) : (newCamera.getOnlineMode() == AutoValue.ON);
                destroyed = true;

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_settings) {
            openCameraSettings();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LOG.debug(null);

        if (!publicCamera) {
            timeline.onPause();
            // Saved only for non-public cameras; until the first pause it stays at
            // Integer.MAX_VALUE.
            lastTimelinePosition = (timeline != null) ? timeline.getSelectedDayIndex() : 0;
        }
    }

}
