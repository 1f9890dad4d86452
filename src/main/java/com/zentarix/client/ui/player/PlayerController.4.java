package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import access.AccessChecker;
import archive.ArchiveRecord2;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.StreamingFormat;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.network.service.v5.Api5Service;
import com.zentarix.sdk.ui.timeline.Timeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import locator.ServiceLocator;
import logging.Logger;
import panzoom.PanZoomController;
import kotlin.Pair;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurface;

/**
 * Player screen: video surface, playback controls and stream requests.
 */
public class PlayerController extends BaseToolbarActivity implements
        OnSpeedChangedListener,
        FileSelector,
        VideoLayout.SurfaceReadyListener,
        VideoLayout.SurfaceLayoutListener,
        VideoPlayer.BufferingListener, VideoPlayer.CompleteListener,
        VideoSurface.VideoSurfaceListener,
        DefaultLifecycleObserver,
        PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static Handler mainHandler2;
    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);
    /**
     * 5 minutes, which is 300000 ms.
     */
    private static final long DEFAULT_EXPORT_RANGE_MS = 5 * DateUtils.MINUTE_IN_MILLIS;

    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);

    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object cameraLock = new Object();

    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    private View infoPanel2, infoPanel, lockLayout, rightPanel, hidePtzLayout, activePlayerView;
    private ViewGroup pttContainer, landscapeContainer, eventsPanel, videoContainer, archiveContainer, archiveBar;
    private RelativeLayout playerRoot, pttControls, controlsLayout2, controlsLayout3;
    private ConstraintLayout controlsLayout;
    private TextView durationView;
    private TextView archiveLabel, archiveDateLabel;
    private Button actionButton;
    private ImageButton backButton, pauseButton, fullscreenButton, landscapeButton;

    private LinearLayout bottomBarLayout, timelineLayout, actionsBar;
    private FrameLayout videoFrame, actionsLayout;

    private SurfaceView surfaceView;

    private RecyclerView archiveRecycler;
    private VideoLayout videoLayout;

    private Timeline timeline;

    private VideoPlayer player;

    private PtzLayout ptzLayout;

    private ArchiveSpeedSpinnerController speedSpinner;

    private AccessChecker accessChecker;

    protected int archiveState;

    private boolean isPlaybackPaused;
    private boolean alertsMuted;
    private boolean imitatingOffline;
    private boolean eventClipsEnabled;

    private boolean autoScale = true;
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;

    private boolean playArchive = false;

    private long lastActionTime = 0L;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);

    private long archiveStartTime = 0L;
    private long currentTime = 0L;
    private Long pendingSeekTime = null;

    private boolean animationsDisabled = false;

    private boolean fullscreen = false;

    Animation shakeAnimation, hideAnimation;

    private boolean isSnapshotVisible = false;

    private boolean canStartStream = true;
    private boolean publicCamera = false;
    
    protected boolean isLoading = false;

    private long clockDelayMillis = 0L;
    private long lastProgressTime = 0L;
    /**
     * The stored int is converted with ImageQuality.fromInt on each stream request.
     */
    private AtomicInteger currentQuality = new AtomicInteger(2);

    private long lastSampleTimeMillis = 0L;
    private long lastPlayedTotal = 0L;

    private Handler uiHandler = new Handler();
    private boolean autoHideEnabled = false;

    private volatile boolean destroyed = false;

    protected boolean archiveAvailable = false;

    private boolean isMuted = false;
    
    private void resumePlayback() {
        try {
            pauseButton.setVisibility(View.VISIBLE);
            updateTalkButtons(false);

            if (player != null) {
                // The sampling baseline is reset before play so that later rate measurements start
                // from this resume.
                lastSampleTimeMillis = System.currentTimeMillis();
                lastPlayedTotal = 0L;

                if (!isSnapshotVisible) {
                    if (canStartStream) {
                        LOG.debug("calling player start");
                        LOG.debug("VideoLayout-- - playerResume - play()");

                        player.play();
                        // Mute is applied again after play() so that the new playback keeps the
                        // user's mute choice.
                        if (isMuted) {
                            LOG.debug("soundMute(true) in playerResume");
                            setSoundMuted(true);
                        }
                    }
                    // The restart task is posted even when canStartStream is false.
                    uiHandler.post(pendingRestartTask);
                } else if (cameraPaid) {
                    LOG.debug("doRequestVideoStream 9");
                    requestVideoStream2();
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    private void animateVideoContainer(boolean visible) {
        // Animates only when the current visibility differs from the requested one, and never when
        // animations are disabled.
        if (((pttControls.getVisibility() == View.VISIBLE) != visible) && !animationsDisabled) {
            pttControls.startAnimation(visible ? shakeAnimation : hideAnimation);
        }
    }

    private void setControlsEnabled(boolean enabled, boolean clearProgress) {
        backButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        // The pause button is hidden only when disabling with clearProgress.
        if (!enabled && clearProgress) {
            pauseButton.setVisibility(View.GONE);
            updateTalkButtons(true);
        }
    }

    private void checkCameraInRoster() {
        LOG.debug(null);

        // If the camera is gone from the roster, the active camera is cleared and the session
        // stopped before the screen finishes.
        if (!getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
            LOG.warn("our camera was not found in roster");
            getCameraMapHolder().setActiveCamera(null);

            stopStreamSession();

            finish();
        } else {
            LOG.debug("our camera was found in roster");

            final Server serverInfo = getDefaultCameraContext().getServer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean serverUpgradable = false;
                    boolean serverOnline = true;
                    boolean cameraOnline = true;
                    boolean cameraPaid = true;

                    // Server and camera flags are read together under cameraLock so that the
                    // comparison below sees one consistent snapshot.
                    synchronized (cameraLock) {
                        SoftwareVersionUpdateInfo update_info = serverInfo.getSoftwareVersionUpdateInfo();
                        String update = update_info != null ?  update_info.getUpdate() : null;
                        serverUpgradable = update != null && !update.isEmpty();
                        serverOnline = serverInfo.isOnline();

                        cameraOnline = camera.isOnline();
                        cameraPaid = camera.isPaid();
                    }

                    // The local cameraPaid shadows the field, so the stored value is reached
                    // through PlayerController.this.
                    if (serverUpgradable != server.isUpdateAvailable() ||
                            serverOnline != autoScale ||
                            cameraOnline != autoRotate ||
                            cameraPaid != PlayerController.this.cameraPaid) {
                        onCameraStateChanged(serverUpgradable, serverOnline, cameraOnline, cameraPaid);
                    }

                    updateTimelineState();
                }
            });
        }

        // When the flag is set, a stream request is posted to the UI thread and the flag is
        // cleared at once, so the request is queued only once per set.
        if (destroyed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LOG.debug("doRequestVideoStream 2-2");
                    requestVideoStream();
                }
            });
            destroyed = false;
        }
    }

    private void showPlaceholderView() {
        LOG.debug(null);
        if (surfaceView.isShown()) {
            surfaceView.setVisibility(View.GONE);
        }

        if (!activePlayerView.isShown()) {
            activePlayerView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePttLayout() {
        PushToTalkFragment fragment = findPttFragment();
        // Without a PTT fragment there is nothing to lay out.
        if (fragment == null) {
            return;
        }

        pttContainer.setClickable(true);
        // In fullscreen the PTT area fills the height over the video, and the actions bar is
        // hidden.
        if (fullscreen) {
            if (actionsLayout.getVisibility() == View.VISIBLE) {
                actionsLayout.setVisibility(View.GONE);
                actionsBar.setVisibility(View.GONE);
            }
            pttContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            pttContainer.setBackgroundColor(Color.TRANSPARENT);
            pttContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ptt_landscape_bottom_padding));
        } else {
            pttContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.ptt_fragment_height);
            pttContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ptt_overlay_ptt, getTheme()));
            pttContainer.setPadding(0, 0, 0, 0);
        }

        // The container is placed by the device orientation, not by the fullscreen flag.
        moveControlsToContainer(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        fragment.requestLayoutUpdate();
        updateLayoutMargins();
    }

    private void showVideoButtons(boolean show, boolean force) {
        LOG.debug("showVideoButtons: " + show + (force ? " F" : ""));
        if (show) {
            // Show requests are dropped unless something is playing. Hide requests always go
            // through.
            if (player == null || (!player.isPlaying() && !isPlaying.get())) {
                LOG.debug("not playing, won't show video buttons");
                return;
            }
        }

        if (show) {
            hidePtz();
        }

        // A hide is scheduled only when controls were not already set to auto-hide, so repeated
        // shows don't reset the timer.
        if (show && !autoHideEnabled) {
            scheduleHideControls(false);
        }

        Boolean forceState = getVideoButtonsState(archiveState);
        if (forceState != null) {
            // A forced state from getVideoButtonsState wins, except when loading and force are
            // both true. In that case the caller's show value is kept.
            if (!isLoading || !force) {
                show = forceState;
            }
        }

        setViewVisibleAnimated(controlsLayout2, show);
        if (fullscreen) {
            setViewVisibleAnimated(landscapeButton, show);
        }
        autoHideEnabled = show;
    }

    public static Handler getSharedHandler() {
        return mainHandler2;
    }

    private void notifyControlsUpdate() {
        uiHandler2.sendEmptyMessage(5);
    }

    private void handleBackPress() {
        if (!isFinishing()) {
            LOG.debug("BACKPRS_HUNT done! go back, not finishing !!!");
            stopStreamSession();

            Boolean newEventClips = CameraMapKt.getEventClipsState(camera, getCameraFilter().getUserOrNull());

            if (getIntent().getBooleanExtra("kCanShowCamerasOnFinish", true)) {
                // The camera list is reopened only when state held here differs from the camera's
                // current flags, or when the intent forces it. Public cameras can only trigger
                // this through the clips state.
                boolean isOnlineDiff = !publicCamera && (camera.isOnline() != isPlaybackPaused || camera.isImitatingOffline() != imitatingOffline || camera.isAlertsMuted() != alertsMuted || getIntent().getBooleanExtra("kForceShowCamerasList", false));
                // One side is a primitive boolean, so the Boolean is unboxed and compared by
                // value. A null clips state never counts as a change.
                boolean isClipsDiff = newEventClips != null && newEventClips != eventClipsEnabled;
                if (isOnlineDiff || isClipsDiff) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP makes the list reuse an existing MainActivity instead of stacking
                    // a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            finish();
        } else {
            LOG.debug("BACKPRS_HUNT done! go back, ignored :(");
        }
    }

    private void updatePtzBounds() {
        if (null == videoLayout) {
            return;
        }

        // The PTT height only matters in landscape, where the controls overlay the video. A view
        // that hasn't been measured yet reports 0.
        int pttHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                pttControls.getMeasuredHeight() : 0;
        Point scaled = videoLayout.getBounds();
        ptzLayout.setVideoBounds(scaled.x, scaled.y, pttHeight);
    }

    private void scheduleHideControls(boolean immediate) {
        // Any pending hide is removed first, so at most one is queued. The delay is 0 ms when
        // immediate and 5 s otherwise.
        uiHandler2.removeMessages(1);
        uiHandler2.sendEmptyMessageDelayed(1, immediate ? 0L : 5000L);
    }

    private void applyVideoSizes() {
        LOG.debug(null);
        // Sizes are pushed only when every dimension is positive and the layout has no fixed
        // sizes. The layout callback below runs in either case.
        if (videoLayout != null && !videoLayout.hasFixedSizes() && frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug("VideoLayout - setSizes, frame: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
            videoLayout.setSizes(frameWidth, frameHeight, surfaceWidth, surfaceHeight);
            LOG.debug(String.format("Views preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        } else {
            LOG.debug(String.format("Unable preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        }
        LOG.debug("VideoLayout - onSurfaceLayoutChanged: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
        onSurfaceLayoutChanged(videoLayout, frameWidth, frameHeight, surfaceWidth, surfaceHeight);
    }

    private void requestVideoStream() {
        if (!playArchive) {
            // && binds tighter than ||. A public camera needs only an error-free access checker,
            // while a private camera needs both autoRotate and cameraPaid.
            if (publicCamera && !accessChecker.hasError() || !publicCamera && autoRotate && cameraPaid) {
                if (accessChecker != null && accessChecker.accessToken != null) {
                    LOG.debug("BTSTRP camera, show progress");
                    LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - bootstrap");
                    messageHandler.sendEmptyMessage(0);

                    startBootstrap();
                } else {
                    // In archive mode with no archive available, nothing is requested and no
                    // message is sent.
                    if (PlayerMode.MODE_ARCHIVE == playbackMode && !archiveAvailable)
                        return;
                    LOG.debug("doRequestVideoStream 2");
                    requestVideoStream2();
                }
            } else {
                // camera is offline or not paid
                messageHandler.sendEmptyMessage(6);
            }
        } else {
            LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - mPlayArchive=true");
            messageHandler.sendEmptyMessage(0);
        }
    }

    private void setBlackBackground() {
        LOG.debug(null);
        playerRoot.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        infoPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
    }

    private void moveControlsToContainer(boolean landscape) {
        // A view can have only one parent, and addView throws if it already has one, so it is
        // detached first.
        ViewParent parent = pttContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(pttContainer);
        }
        if (landscape) {
            landscapeContainer.addView(pttContainer);
        } else {
            eventsPanel.addView(pttContainer);
        }
    }

    /**
     * Returns false when the buttons must stay hidden, true when loading forces them on, and null
     * when the caller's choice stands.
     */
    private Boolean getVideoButtonsState(int archiveState) {
        // in these states the video buttons stay hidden
        switch (archiveState) {
            case 0:
            case 5:
            case 6:
            case 3:
            case 8:
            case 4:
                return false;
        }

        if (isLoading) {
            return true;
        } else {
            return null;
        }
    }

    private void requestStreamUrl(CallStatusListener<VideoUrl> callback) {
        Api5Service api5Service = networkSdk.getApi5Service();
        String cameraId = getDefaultCameraContext().getCameraId();
        ImageQuality quality = ImageQuality.fromInt(currentQuality.get());
        if (PlayerMode.MODE_LIVE == playbackMode) {
            if (publicCamera) {
                networkSdk.getApi4Service().requestPublicLiveStreamUrl(callback, cameraId, quality, "h264", "aac");
            } else {
                NetworkCall<VideoUrl> call = api5Service.getLiveStreamUrl(cameraId, quality, StreamingFormat.DEFAULT, "h264", "aac");
                call.enqueue(callback);
                // Only this live call is tracked in pendingCalls. The public and archive requests
                // are not.
                pendingCalls.add(call);
                LOG.debug("archive-update, open live");
            }
        } else {
            Date startDate = new Date(archiveStartTime);
            // The archive window lasts one hour per speed-spinner position, capped at 32 hours,
            // and never runs past 23:59:59 of the start day in the default time zone. For example,
            // a 22:00 start with position 4 would end at 02:00, so it is cut to 23:59:59. Position
            // 0 makes the end equal the start.
            long expectedEndTime = archiveStartTime + Math.min(speedSpinner.getSelectedPosition(), 32) * DateUtils.HOUR_IN_MILLIS;
            Calendar currentDateEnd = Calendar.getInstance();
            currentDateEnd.setTime(startDate);
            currentDateEnd.set(currentDateEnd.get(Calendar.YEAR), currentDateEnd.get(Calendar.MONTH), currentDateEnd.get(Calendar.DATE),
                    23, 59, 59);
            Date endDate = new Date(Math.min(expectedEndTime, currentDateEnd.getTimeInMillis()));
            api5Service.enqueueArchiveStreamUrl(callback, cameraId, startDate, endDate, speedSpinner.getSelectedPosition(),
                    quality, "h264", "aac");
            LOG.debug("archive-update, open for interval: " + startDate + "  --  " + endDate);
        }
    }

    private void hidePtz() {
        ptzLayout.setVisibility(View.GONE);
        if (fullscreen) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            hidePtzLayout.setVisibility(View.GONE);
        }
        LOG.debug("PTZ hidden");
    }
    
    private void showArchiveExport(Pair<Long, Long> range) {
        ViewGroup container;
        // This method toggles the export panel. When it is already shown the call closes it, and
        // otherwise it opens it.
        boolean isVisible = isExportDialogShown();

        applyFullscreen(false);

        com.zentarix.sdk.network.data.v5.Camera cameraModel = (com.zentarix.sdk.network.data.v5.Camera) getDefaultCameraContext().getCameraFeed().getLiveData().getValue();
        // Without a camera model the method always takes the closing path, so the export fragment
        // is never built from a null model.
        if (cameraModel == null) {
            LOG.warn("Camera is null, this sould not happen");
            isVisible = true;
        }

        ((RelativeLayout.LayoutParams) infoPanel2.getLayoutParams()).addRule(RelativeLayout.ABOVE, (container = isVisible ? archiveRecycler : videoContainer).getId());
        archiveRecycler.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        controlsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        timelineLayout.getLayoutParams().height = (int) getResources().getDimension(isVisible ? R.dimen.timeline_height : R.dimen.timeline_height_small);
        archiveContainer.getLayoutParams().height = (int) getResources().getDimension(isVisible ? R.dimen.timeline_ruler_height : R.dimen.timeline_height_small);
        FragmentTransaction transaction = r0().l();
        
        if (isVisible) {
            Fragment fragment = r0().g0("fragment_archive_export_tag");
            if (fragment != null) {
                transaction.s(fragment);
            }
            timeline.setExportInterval(0L, 0L);
            timeline.setHighlightInterval(0L, 0L);
            timeline.setNeedToDrawUnAvailableRecords(true);
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            if (null == range) {
                ArchiveRecord2 lastRecord = timeline.getLastRecord();
                long preferredStartTime, preferredEndTime;
                if (PlayerMode.MODE_LIVE == playbackMode) {
                    if (null == lastRecord) {
                        preferredEndTime = Calendar.getInstance().getTimeInMillis();
                    } else {
                        preferredEndTime = lastRecord.getStartDate().getTime() + lastRecord.getDuration();
                    }

                    // In live mode the default range is the five minutes that end where the last
                    // record ends, or end now if there is no record.
                    preferredStartTime = preferredEndTime - DEFAULT_EXPORT_RANGE_MS;
                } else {
                    // In archive mode the default range is five minutes centred on currentTime,
                    // with the end capped at now. For example, 12:00:00 gives 11:57:30 to
                    // 12:02:30. The start is not shifted when the end is capped, so the range can
                    // be shorter.
                    preferredStartTime = currentTime - DEFAULT_EXPORT_RANGE_MS / 2L;
                    preferredEndTime = Math.min(currentTime + DEFAULT_EXPORT_RANGE_MS / 2L, Calendar.getInstance().getTimeInMillis());
                }

                range = new Pair<>(Long.valueOf(preferredStartTime), Long.valueOf(preferredEndTime));
            }

            // This is added under the same tag that the closing path looks up to remove it.
            transaction.c(container.getId(), ArchiveExportRangeFragment.newInstance(range.getFirst(), range.getSecond(), getDefaultCameraContext().getCameraId(),
                    CameraServices.getArchiveExportDuration(cameraModel)),
                    "fragment_archive_export_tag"
            );
            
            onExportRangeChanged(range.getFirst(), range.getSecond());
            timeline.setNeedToDrawUnAvailableRecords(false);
            fullscreenButton.setVisibility(View.GONE);
        }
        transaction.l();

        videoContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        updateTitle();
        updateControlsVisibility();
        setStatusBarColorRes(isVisible ? R.color.primaryDark : R.color.events_filtered_toolbar_dark);
        setActionBarColorRes(isVisible ? R.color.primary : R.color.events_filtered_toolbar_dark);
        setActionBarCustomView(isVisible ? R.drawable.vector_arrow_back : R.drawable.vector_close);
        invalidateOptionsMenu();

        if (isVisible) {
            // Orientation is fixed to NOSENSOR while the export range is being picked, and follows
            // the sensor again once it closes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    private void sendRefreshMessage() {
        try {
            Handler handler = getSharedHandler();
            // If no shared handler has been set, the resulting NullPointerException is caught here
            // and only printed.
            handler.sendMessage(handler.obtainMessage(3));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setPlaybackMode(PlayerMode mode) {
        LOG.debug("switchMode: " + mode);

        final boolean useWebrtcPlayer = AppSettings.getUseWebrtcPlayer(this);
        if (playbackMode != mode) {
            // The player is rebuilt only when the mode actually changes, and archive mode never
            // uses the WebRTC player. setupPlayer runs while playbackMode still holds the old
            // mode.
            setupPlayer(PlayerMode.MODE_ARCHIVE == mode ? false : useWebrtcPlayer, true);
            playbackMode = mode;
        }
        final boolean isLive = PlayerMode.MODE_LIVE == mode;
        if (PlayerMode.MODE_ARCHIVE == mode) {
            archiveDateLabel.setVisibility(View.VISIBLE);
            speedSpinner.getView().setVisibility(View.VISIBLE);
            archiveLabel.setVisibility(View.VISIBLE);
        } else {
            archiveDateLabel.setVisibility(View.GONE);
            speedSpinner.getView().setVisibility(View.GONE);
            archiveLabel.setVisibility(View.GONE);
        }

        updateSnapshotVisibility();

        setPttVisibility(View.VISIBLE);

        if (isLive) {
            showClipControls(null);
            // Returning to live resets the archive flags, so a later archive request must set them
            // again.
            archiveAvailable = false;
            canStartStream = true;
        } else {
            hidePtz();
        }

        setControlsEnabled(true, false);

        updatePtzState();
        if (PlayerMode.MODE_LIVE == playbackMode) {
            archiveBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public static void hideSystemUi(Activity activity) {
        // Sticky immersive mode: system bars reappear briefly on a swipe and then hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void resetTimers() {
        clockDelayMillis = 0L;
        lastProgressTime = 0L;
        // The last action time is set to now, while the other two timers return to zero.
        lastActionTime = System.currentTimeMillis();
    }

    private void scheduleRefresh() {
        PlayerController controller = this;
        runWhenPermitted(113, () -> controller.subscribeExport());
    }
}
