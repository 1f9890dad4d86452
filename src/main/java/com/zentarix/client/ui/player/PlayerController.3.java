package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.events.EventsStandaloneActivity;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;

import camera.CameraId;
import locator.ServiceLocator;
import logging.Logger;
import panzoom.PanZoomController;
import panzoom.PanZoomListener;
import playback.ArchivePositionRequest;
import playback.VideoLayout;
import playback.VideoPlayer;
import kotlin.Pair;
import records.ArchiveRecord2;
import camera.referrer.CameraReferrer;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

/**
 * Player screen.
 */
public class PlayerController extends BaseToolbarActivity implements
        OnSpeedChangedListener,
        FileSelector,
        VideoLayout.SurfaceReadyListener,
        VideoLayout.SurfaceLayoutListener,
        VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener,
        ArchivePositionRequest.VideoSurfaceListener,
        DefaultLifecycleObserver,
        PanZoomController, ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);

    private static final long FIVE_MINUTES_MS = TimeUnit.MINUTES.toMillis(5);
    private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
    private View archiveHintView;
    private View infoPanel;
    private TextView statusText;
    private PtzLayout ptzLayout;
    private boolean isFirstLayoutDone;
    private LinearLayout bottomBarLayout;
    private ArchivePositionRequest archivePositionRequest;
    private ConstraintLayout controlsLayout;
    private ImageButton landscapeButton;
    private RelativeLayout overlayLayout;
    private PanZoomListener touchListener;
    private ImageButton alertsButton;
    private ImageButton controlsView;
    private ImageButton eventsButton;
    Animation fadeInAnimation2;
    private Timeline timeline;
    private View liveControls;
    private View archiveControls;
    private ImageButton backButton;
    private ImageButton pauseButton;
    private boolean rosterScheduled;
    private ImageButton fullscreenButton;
    private ImageButton archiveButton;
    private ViewGroup pttContainer;
    private View contentView;
    private View bottomPanel;
    private ArchiveSpeedSpinnerController speedSpinner;
    private ViewGroup videoContainer;
    private ViewGroup bottomContainer;
    private View archiveLayout2;
    private RelativeLayout controlsLayout2;
    private FrameLayout videoFrame;
    private CameraReferrer accessChecker;
    private FrameLayout controlsLayout3;
    private WebrtcVideoLayout webrtcLayout;
    private RelativeLayout pttControls;
    private VideoPlayer player;
    private int backgroundColor;
    private VideoLayout videoLayout;
    private View borderView;
    private String currentPlayerId;
    private LinearLayout archiveBar2;
    private boolean forceReload;
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private String cameraId = "";
    private Integer cameraId2 = 0;
    private volatile boolean archiveReady = true;
    private long lastActionTime = 0;
    private long archiveStartTime = 0;
    private long currentTime = 0;
    private Pair<Long, Long> highlightedRange = null;
    private boolean fullscreen = false;
    private boolean isSnapshotVisible = false;
    private long lastPollTime = 0;
    private final Object rosterLock = new Object();
    private boolean controlsHidden2 = true;
    private boolean publicCamera = false;
    private long clockDelayMillis = 0;
    private long lastProgressTime = 0;
    private long lastReloadTimeMillis = 0;
    private long lastSampleTimeMillis = 0;
    private long lastPlayedTotal = 0;
    private Handler uiHandler = new Handler();
    private Runnable pendingRestartTask = new Runnable() {

        @Override
        public void run() {
            // Long.MIN_VALUE marks "no position" when there is no player; the time update further
            // down is skipped in that case, but the task still reposts itself.
            long position = Long.MIN_VALUE;
            if (player != null) {
                position = player.getPosition();
            }

            if (isLiveMode()) {
                lastProgressTime++;
                // Drift is checked only on every 25th tick, which is about every 12.5 s at the
                // live tick rate of 500 ms.
                if (lastProgressTime % 25 == 0) {
                    logSampleRate(position);
                    if (!isClockInSync(position)) {
                        long nowTime = System.currentTimeMillis();
                        // Reloads are throttled to one per 25 s. A drift seen sooner is only
                        // logged, and ticking carries on.
                        if (nowTime - lastReloadTimeMillis > 25 * 1000) {
                            lastReloadTimeMillis = nowTime;
                            forceReload = true;
                            try {
                                LOG.debug("doRequestVideoStream 17");
                                // The reload flags are set even when archiveReady is false; only
                                // the stream request itself is skipped.
                                if (archiveReady) {
                                    requestVideoStream2();
                                }
                            } catch (Exception e) {
                                LOG.warning("there was an exception requesting video stream: " + e);
                                e.printStackTrace();
                                stopStreamSession();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            // After a reload request the task returns without reposting itself, so
                            // the tick loop stops here.
                            return;
                        } else {
                            LOG.debug("Don not reload, too frequent, wait...");
                        }
                    }
                }
            }
            if (position != Long.MIN_VALUE) {
                long curTime;
                if (isLiveMode()) {
                    // In live mode the player position is added to archiveStartTime unscaled.
                    curTime = archiveStartTime + position;
                } else {
                    Long archiveTime = null;
                    if (archivePositionRequest != null) {
                        archiveTime = archivePositionRequest.positionFor(position);
                    }
                    // The position reported by archivePositionRequest wins. The fallback scales
                    // player time by speed, e.g. start 1,000,000 + 2,000 ms × 2 = 1,004,000.
                    if (archiveTime != null) {
                        curTime = archiveTime;
                    } else {
                        curTime = archiveStartTime + position * speedSpinner.getSelectedPosition();
                    }
                }
                onTimeChanged(curTime);
                onArchiveSeek();
            }
            int speed = 1;
            if (!isLiveMode()) {
                speed = speedSpinner.getSelectedPosition();
            }
            // The tick shortens with playback speed: speed 1 gives 500 ms, speed 4 gives 125 ms.
            // Live mode always uses speed 1.
            uiHandler.postDelayed(this, 500 / speed);
        }

        /**
         * Checks current player clock delay in ms behind (+) or ahead (-) of
         * actual time
         *
         * @param position current playback position in ms
         *
         * @return true while the clock is in sync, false when drift is detected
         */
        private boolean isClockInSync(long position) {
            // Delay is wall time since lastActionTime minus the played position. It grows when
            // playback falls behind real time.
            long elapsedMs = System.currentTimeMillis() - lastActionTime;
            // The first measurement only records a baseline and always passes. A baseline that
            // comes out exactly 0 counts as unset, so the next call records it again.
            if (clockDelayMillis == 0) {
                clockDelayMillis = elapsedMs - position;
                LOG.debug("Played: " + position + ", elapsed: " + elapsedMs + ", delay: " + clockDelayMillis);
                return true;
            }
            long delayMillis = elapsedMs - position;
            LOG.debug("Played: " + position + ", elapsed: " + elapsedMs + ", delay: " + delayMillis);
            // Drift is reported when the delay grows more than 6 s past the baseline or exceeds 18
            // s outright. Example: baseline 1,500, elapsed 30,000, played 22,000 gives delay 8,000
            // > 7,500, so this returns false.
            if (delayMillis > clockDelayMillis + 6 * 1000 || delayMillis > 18 * 1000) {
                LOG.error("Clock drift detected");
                return false;
            }
            return true;
        }

        /**
         * Prints sample rate (Q = tick length/playback length)
         */
        private void logSampleRate(long position) {
            long elapsed = System.currentTimeMillis() - lastSampleTimeMillis;
            long played = position - lastPlayedTotal;
            double q = 0;
            // Q stays 0 when nothing was played since the last sample. Example: elapsed 5,000 and
            // played 4,000 give Q = 1.25, slower than real time.
            if (played > 0) {
                q = (double) elapsed / played;
            }
            // The sample baseline is reset on every call, so each Q covers only the interval since
            // the previous sample.
            lastSampleTimeMillis = System.currentTimeMillis();
            lastPlayedTotal = position;
            LOG.debug("elapsed = " + elapsed + ", played = " + played + ", Q = " + q);
        }
    };
    /**
     * Set when the controls are hidden for push-to-talk
     */
    private boolean controlsHidden = false;
    private boolean autoHideEnabled = false;
    private volatile boolean destroyed = false;
    protected boolean isLoadingArchive = false;
    private int lastTimelinePosition = Integer.MAX_VALUE;
    private int pendingVisibilityMode = Integer.MAX_VALUE;
    private Handler uiHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // surface size
                    LOG.debug("relayoutPlayerElements <- SURFACE_SIZE");
                    // The video frame is sized to match its parent. The surface relayout is posted
                    // so that it runs after that layout change is applied.
                    RelativeLayout visibleParent = (RelativeLayout) videoFrame.getParent();
                    int width = visibleParent.getWidth();
                    int height = visibleParent.getHeight();
                    LOG.debug("SimpleMediaPlayer parent: " + width + "x" + height);
                    ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    videoFrame.invalidate();

                    videoFrame.post(new Runnable() {

                        @Override
                        public void run() {
                            // The post may run after the video layout has been released, so it
                            // bails out on null.
                            if (videoLayout == null) {
                                return;
                            }
                            LOG.debug("VideoLayout - reset & relayoutSurface");
                            videoLayout.reset();
                            videoLayout.relayoutSurface();
                            // PTZ and overlay are hidden and shown again so they pick up the new
                            // surface geometry.
                            if (ptzLayout.getVisibility() == View.VISIBLE) {
                                hidePtz();
                                showPtz();
                            }
                            if (overlayLayout.getVisibility() == View.VISIBLE) {
                                setOverlayVisible(false);
                                setOverlayVisible(true);
                            }
                        }
                    });
                    break;
                case 1: // hide fullscreen controls
                    // In landscape the controls are hidden only in fullscreen; in portrait only
                    // the video buttons are hidden.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (fullscreen) {
                            setControlsVisible(false, false);
                        }
                    } else {

                        showVideoButtons(false, false);
                    }
                    // Drops any further queued hide requests so one pending hide is not followed
                    // by repeats.
                    uiHandler2.removeMessages(1);
                    break;
                case 2: // unlock orientation
                    AppUtils.ScreenOrientationLock.unlockOrientation(PlayerController.this);
                    break;
                case 3: // show snapshot
                    isSnapshotVisible = true;
                    // Only the log depends on archiveReady; the stream is requested in either
                    // case.
                    if (archiveReady) {
                        LOG.debug("doRequestVideoStream 31");
                    }
                    requestVideoStream2();
                    break;
                case 4: // hide controls for push-to-talk
                    hideControlsForPtt(true);
                    uiHandler2.removeMessages(4);
                    break;
                case 5: // update push-to-talk layout
                    uiHandler2.removeMessages(5);
                    updatePttLayout();
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isMuted = false;
    private boolean doorbellMode = false;
    private boolean notificationShown = false;
    private CallStatusListener<List<Server>> rosterListener = new CallStatusListener<List<Server>>() {

        @Override
        public void onChanged(NetworkCall<List<Server>> call, CallStatusListener.CallStatus status, List<Server> value,
                NetworkError error) {
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                synchronized (rosterLock) {
                    // The next poll is scheduled only while updates are switched on, but
                    // onRosterUpdated runs for every successful roster.
                    if (rosterScheduled) {
                        LOG.debug("A new roster has arrived!");
                        lastPollTime = System.currentTimeMillis();
                        scheduleRosterUpdates(getDeviceInfo().getRosterUpdateIntervalMillis());
                    }
                }
                onRosterUpdated();
            } else if (status == CallStatusListener.CallStatus.FAILED && error.getHttpCode() >= 500) {
                LOG.warning(String.format("Roster update returned HTTP error: %d",
                        Integer.valueOf(error.getHttpCode())));
            }
        }
    };
    private final BroadcastReceiver otherPlayerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getStringExtra("message");
                // Any broadcast whose message differs from this screen's player id closes this
                // screen. A null message or this screen's own id is ignored.
                if (message != null && !message.equals(currentPlayerId)) {
                    LOG.debug("other player started, stopping...");
                    stopStreamSession();
                    PlayerController.this.setResult(RESULT_CANCELED);
                    PlayerController.this.finish();
                }
            }
        }
    };

    /**
     * Schedules a roster update, taking the previous roster retrieval time
     * into account.
     */
    private void scheduleRosterUpdate() {
        long intervalMillis = getDeviceInfo().getRosterUpdateIntervalMillis();
        synchronized (rosterLock) {
            rosterScheduled = true;
            long nowTime = System.currentTimeMillis();
            long elapsedMillis = nowTime - lastPollTime;
            // A poll that never ran, or one older than the interval, is fetched at once. Otherwise
            // the rest of the interval is waited out: with a 60,000 ms interval and the last poll
            // 20,000 ms ago, the delay is 40,000 ms.
            if (lastPollTime == 0 || elapsedMillis > intervalMillis) {
                scheduleRosterUpdates(0);
            } else if (elapsedMillis <= intervalMillis) {
                scheduleRosterUpdates(intervalMillis - elapsedMillis);
            }
        }
    }

    /**
     * Launches an intent to display monitoring mobile
     */
    private void openEvents() {
        // The player is stopped and unregistered before leaving for the events screen, so playback
        // does not continue in the background.
        if (player != null) {
            LOG.debug("VideoLayout-- - startEvents");
            player.stop();
            ZentarixVlcPlayerSdk.get().unregisterPlayer(this);
        }
        getSelectedCamera().close();
        startActivity(EventsStandaloneActivity.Companion.createIntent(this, cameraId , cameraId2));
    }

    /**
     * Opens PTZ controls
     */
    private void showPtz() {
        ptzLayout.hideProgress();
        // Zoom and pan are reset before the PTZ bounds are computed, so the bounds refer to the
        // unzoomed picture.
        touchListener.zoom(0);
        touchListener.pan(0, 0);
        UserDataCache userDataCache = getUserDataCache();
        // The PTZ help dialog appears only once; the flag is stored in the user data cache.
        if (!userDataCache.isPtzHelpShowed()) {
            DialogHelper.showMessage(this, R.string.vPlayer_ptzHelpMessage);
            userDataCache.setPtzHelpShowed(true);
        }
        updatePtzBounds();
        ptzLayout.setVisibility(View.VISIBLE);
        showVideoButtons(false, false);
        // In fullscreen the auto-hide is cancelled and the PTZ controls are forced visible in
        // place of the bottom bar.
        if (fullscreen) {
            uiHandler2.removeMessages(1);
            if (controlsLayout3.getVisibility() == View.VISIBLE) {
                controlsLayout3.startAnimation(fadeInAnimation2);
            }
            pttControls.clearAnimation();
            if (pttControls.getVisibility() != View.VISIBLE) {
                pttControls.setVisibility(View.VISIBLE);
            }
            bottomBarLayout.setVisibility(View.GONE);
            archiveHintView.setVisibility(View.VISIBLE);
        }
        LOG.debug("PTZ shown");
    }

    private void showTimelineControls() {
        LOG.debug(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.VISIBLE);
        // icon panel
        archiveControls.setVisibility(View.VISIBLE);
        liveControls.setVisibility(View.VISIBLE);
        // layout background
        backgroundColor = ContextCompat.getColor(this, android.R.color.white);
        updateHeaderBackground();
        // layout border
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBorderOnWhite));
        // Only show in the absence of archive range export dialog
        if (!isExportDialogShown()) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        // custom timeline
        archiveLayout2.setVisibility(View.VISIBLE);
        archiveBar2.setVisibility(View.VISIBLE);
        timeline.relayout();
        timeline.setIsDrawingDate(true);
        timeline.invalidate();
    }

    private boolean handleLaunchIntent(Intent in) {
        if (in == null) {
            return false;
        }

        accessChecker = parseLaunchIntent(in);
        if (accessChecker != null) {
            publicCamera = true;
            CameraReferrer info = accessChecker;
            Uri data = in.getData();
            String ssid = null;
            if (data != null) {
                ssid = data.getQueryParameter("ssid");
            }

            // A link with an ssid gets a camera with id 0 and a fixed server id. This path skips
            // saving the last camera and skips analytics.
            if (ssid != null) {
                camera = new Camera(0, info.cameraName, info.width, info.height);
                server = new Server("foo", Collections.singletonList(camera));
                LOG.debug("ssid: " + ssid);
                return true;
            }

            CameraId key = info.toStreamKey();
            getSharedSettings().setLastCamera(key.getServerId(), key.getCameraId());

            camera = new Camera(key.getCameraId(), info.cameraName, info.width, info.height);
            server = new Server(key.getServerId(), Collections.singletonList(camera));
            String errorMessage = "success";
            if (accessChecker.hasError()) {
                errorMessage = accessChecker.error;
            }
            getAnalytics().logEvent("Player.PublicCameraUrl", accessChecker.url, errorMessage);
            return true;
        } else {
            publicCamera = false;
            showClipControls(null);
            long time = in.getLongExtra("time", 0);
            LOG.debug("BTSTRP play archive? " + time);
            // A time extra of 0 means no archive position, and the player stays live.
            if (time != 0) {
                currentTime = time;
                in.getLongExtra("range", 0);
                setPlayArchive(true);
            }
            if (in.hasExtra("highlighted_range")) {
                highlightedRange = (Pair<Long, Long>) in.getSerializableExtra("highlighted_range");
            }
            return loadCameraFromIntent();
        }
    }

    private void showLiveControls() {
        // controlsHidden2 doubles as a run-once guard: after the first pass it is true and later
        // calls return early. Public cameras never show these controls.
        if (controlsHidden2 || publicCamera) {
            return;
        }
        controlsHidden2 = true;
        controlsView.setVisibility(View.GONE);
        // The landscape button is shown only to the server owner.
        landscapeButton.setVisibility(!publicCamera && server.isOwner() ? View.VISIBLE : View.GONE);
        setSnapshotVisibility(View.VISIBLE);
        alertsButton.setVisibility(View.VISIBLE);
        eventsButton.setVisibility(View.VISIBLE);
        // Overlapping time labels are hidden after a short delay, once the buttons have been laid
        // out.
        uiHandler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideOverlappingTime();
            }
        }, 20);
        getSelectedCamera().onControlsShown();

    }

    private void playNextRecord() {
        LOG.debug("playNextRecord");
        if (playbackMode == PlayerMode.MODE_ARCHIVE) {
            // The search looks 3 s ahead of the current time. If that still lands in the current
            // record, the next index is taken so playback moves forward.
            long searchTime = currentTime + 3000L;
            int newIdx = timeline.findPlayingRecordIndex(searchTime);
            if (newIdx != -1) {
                int currentIdx = timeline.findPlayingRecordIndex(currentTime);
                if (currentIdx == newIdx) {
                    newIdx += 1;
                    LOG.debug("newIdx and currentIdx are same");
                }
                ArchiveRecord2 rec = timeline.getPlayingRecordAt(newIdx);
                if (rec == null) {
                    return;
                }
                isLoadingArchive = true;
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(currentTime);
                int day = c1.get(Calendar.DAY_OF_MONTH);
                c1.setTime(rec.getStartDate());
                // The next record plays only if it is available and starts on the same day of the
                // month as the current time.
                if (rec.isAvailable() && day == c1.get(Calendar.DAY_OF_MONTH)) {
                    setPlaybackTime(rec.getStartDate().getTime());
                    LOG.debug("doRequestVideoStream 10");
                    requestVideoStream2();
                }
            } else {
                // With no record found ahead, the loading flag is cleared and the playback time is
                // reset to 0.
                isLoadingArchive = false;
                setPlaybackTime(0);
            }
        }
    }

    private void showDoorbellPtt() {
        // Runs on the UI thread because fragment transactions and view changes require it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (canUsePushToTalk() && !isPttShown()) {
                    // The doorbell extra is removed so this launch does not open push-to-talk
                    // again.
                    PlayerController.this.getIntent().removeExtra("kFromDoorbell");
                    PlayerController.this.setPendingPermissionRequest(PermissionRequester.fromRequestCode(110));
                    getPendingPermissionRequest().runIfGranted(PlayerController.this, new Runnable() {

                        @Override
                        public void run() {
                            // The permission callback may run after the fragment was already
                            // added, so a second one is not attached.
                            if (findPttFragment() != null) {
                                return;
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            String tag = PushToTalkFragment.class.getName();
                            Bundle args = new Bundle();
                            // In doorbell mode the fragment is told to keep the push-to-talk
                            // sound.
                            args.putBoolean("KEEP_PTT_SOUND", doorbellMode);
                            fm.beginTransaction()
                                    .u(R.id.ptt_container, Fragment.instantiate(PlayerController.this, tag, args), tag)
                                    .l();
                            fm.c0();
                            pttContainer.setVisibility(View.VISIBLE);
                            setPttVisible(true);
                            lockButtons(true);
                            uiHandler2.removeMessages(4);
                            uiHandler2.removeMessages(1);
                            animateVideoContainer(false);
                            controlsHidden = true;
                            setViewVisibleAnimated(controlsLayout2, false);
                            setViewVisibleAnimated(archiveButton, false);
                            // Auto-hide stays off while push-to-talk is open, so the controls do
                            // not come back over it.
                            autoHideEnabled = false;
                            notifyControlsUpdate();
                            getSelectedCamera().onPttOpened();
                        }
                    });
                }
            }
        });
    }

    private PushToTalkFragment findPttFragment() {
        return (PushToTalkFragment) getSupportFragmentManager().findFragmentById(R.id.ptt_container);
    }

    private void loadArchiveUrl(String url) {
        // Live streams get no position request. Archive streams start one at the current speed,
        // and it must be attached before load.
        if (isLiveMode()) {
            archivePositionRequest = null;
        } else {
            archivePositionRequest = new ArchivePositionRequest(speedSpinner.getSelectedPosition(), this);
            LOG.debug("onArchivePosition start new request, initialSpeed: " + speedSpinner.getSelectedPosition());
        }
        player.setArchivePositionRequest(archivePositionRequest);

        player.load(url);
        getSelectedCamera().setSource(getModeName());
        getSelectedCamera().onLoad();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    static public void showSystemUi(Activity a) {
        a.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    private void showWhenLocked() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private void pausePlayer() {
        try {
            pauseButton.setVisibility(View.GONE);
            updateTalkButtons(true);
            if (player != null) {
                LOG.debug("VideoLayout-- - playerPause - pause()");
                player.pause();
                setPlayerPaused(true);
                // Removing the tick task stops the time updates and drift checks while paused.
                uiHandler.removeCallbacks(pendingRestartTask);
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    // A paused live stream is marked for snapshot display.
                    isSnapshotVisible = true;
                }
                getSelectedCamera().onPause();
            }
        } catch (IllegalStateException e) {
            // do nothing
        }
    }

    private void setPttVisible(boolean show) {
        if (show) {
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    private androidx.core.util.Pair<Integer, String> getVideoQualityOption() {
        // 3 = automatic quality, 0..2 = low, normal, high
        int quality = selectVideoQuality(3);
        String qualityCaption = null;
        switch (quality) {
            case 0:
                qualityCaption = getString(R.string.video_quality_low);
                break;
            case 1:
                qualityCaption = getString(R.string.video_quality_normal);
                break;
            case 2:
                qualityCaption = getString(R.string.video_quality_high);
                break;
        }
        String caption;
        // Any value outside 0 to 2, including 3, gets the plain automatic caption; otherwise the
        // caption names the chosen quality.
        if (qualityCaption == null || StringsKt.isBlank(qualityCaption)) {
            caption = getString(R.string.video_quality_auto);
        } else {
            caption = getString(R.string.video_quality_auto_w_param, qualityCaption);
        }
        return new androidx.core.util.Pair<>(quality, caption);
    }
}
