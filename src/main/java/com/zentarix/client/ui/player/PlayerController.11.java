package com.zentarix.client.ui.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import camera.referrer.CameraReferrer;
import camerasdk.CameraSdk;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.ui.timeline.Timeline;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;

import deeplink.DeepLinkBuilder;
import kotlin.Lazy;
import kotlin.Pair;
import locator.ServiceLocator;
import logging.Logger;
import network.NetworkReceiver;
import panzoom.PanZoomController;
import panzoom.PanZoomListener;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener,
        FileSelector,
        VideoLayout.SurfaceReadyListener,
        VideoLayout.SurfaceLayoutListener,
        VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener,
        VideoSurface.VideoSurfaceListener,
        DefaultLifecycleObserver,
        PanZoomController, ArchiveExportRangeFragment.ArchiveExportRangeListener {
    /**
     * Resolved at class initialisation, so Logger must be registered before this class loads.
     */
    private static final Logger LOG = ServiceLocator.get(Logger.class);

    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private Lazy<CameraSdk> cameraSdkProvider = ServiceLocator.getLazy(CameraSdk.class);
    private Timer rosterTimer;
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object cameraLock = new Object();
    private VideoPlayer player;
    private boolean archiveReady = false;
    private boolean playArchive = false;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private long archiveStartTime = 0;
    private long currentTime = 0; //the absolute time of currently playing frame
    private Pair<Long, Long> archiveRange = null;

    private ImageView previewImage;

    protected int archiveState;
    protected boolean archiveAvailable = false;
    /**
     * Day index to select in the timeline on the next start
     */
    private int lastTimelinePosition = Integer.MAX_VALUE;

    //<editor-fold desc="View References">

    private ArchiveSpeedSpinnerController speedSpinner;

    private Timeline timeline;

    private ViewGroup videoContainer;
    private VideoLayout videoLayout;
    private View controlsView;

    private PtzLayout ptzLayout;

    private ViewGroup bottomContainer;

    private ViewGroup pttContainer;

    private TextView bitrateView;
    private ImageButton landscapeButton;
    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(new FeatureSelectionListener());
    //</editor-fold>

    private View emptyStateView;

    private boolean fullscreen = false;

    private PanZoomListener touchListener;
    private boolean isSnapshotVisible = false;


    private CameraReferrer accessChecker;
    private boolean anySuccess = false;
    private boolean canStartStream = true;

    private final Object rosterLock = new Object();
    private boolean isDragging = false;

    private boolean publicCamera = false;
    private String accessToken;

    /**
     * Quality level starts at 2.
     */
    private AtomicInteger currentQuality = new AtomicInteger(2);

    private View activePlayerView;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private Handler uiHandler = new Handler();

    private volatile boolean destroyed = false;

    /**
     * Contains day, to which archive rate was increased. If this day is left and then returns in timeline,
     * archive rate will be reset to 1
     */
    private int pendingVisibilityMode = Integer.MAX_VALUE;
    private boolean isMuted = false;

    private boolean doorbellMode = false;

    PlayerOperationTask archiveExportTask;

    @Override
    protected void onPostResume() {
        // Captured before super.onPostResume() so the doorbell decision uses the lock state as it
        // was on entry, not as the super call leaves it.
        boolean wasLockTimeExpired = isLockTimeExpired();
        super.onPostResume();
        ServerInfo info = server != null ? server.getServerInfo() : null;
        // False whenever the server or its info is null, so doorbell handling is recomputed on
        // every resume.
        doorbellMode = info != null && info.isDoorbell();
        if (!wasLockTimeExpired && doorbellMode) {
            // PTT opens only when the activity was started with the "kFromDoorbell" extra set, the
            // lock time had not expired, and the server reports a doorbell.
            boolean start = getIntent().getBooleanExtra("kFromDoorbell", false);
            if (start) {
                showDoorbellPtt();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug(null);
        cameraSdkProvider.getValue().setActive(true);

        ZentarixVlcPlayerSdk.get().addListener(this);
        if (!publicCamera) {
            // A camera no longer in the roster returns early, skipping the fullscreen, sound and
            // PTZ steps below.
            if (!isCameraInRoster()) return;
            timeline.onResume();
        }

        setBackgroundNotification(false);

        // Re-applied on each resume while fullscreen.
        if (fullscreen) {
            LOG.debug("hideStatusBar");
            hideSystemUi(this);
        }

        // Muted sound is always unmuted on resume.
        if (isMuted) {
            LOG.debug("soundMute(false) in onResume");
            setSoundMuted(false);
        }
        ptzLayout.hideProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restoring code must read these same keys: CURRENT_TIME, PLAY_ARCHIVE, DAY_INDEX.
        outState.putLong("CURRENT_TIME", currentTime);
        outState.putBoolean("PLAY_ARCHIVE", playArchive);
        outState.putInt("DAY_INDEX", timeline.getSelectedDayIndex());
    }


    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug(null);
        LOG.debug("VideoLayout-- - onStart - own player");
        ZentarixVlcPlayerSdk.get().addListener(this);

        LOG.debug("preview - null - onStart");
        // Clears any preview image left from the previous session and shows the grey video
        // background.
        previewImage.setImageBitmap(null);
        previewImage.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreyVideoBg));


        if (!publicCamera) {
            //are we still in roster and allowed to watch?
            if (!isCameraInRoster()) return;
            requestPreview(true);
        } else if (publicCamera && !accessChecker.hasError()) {
            setupLayoutListeners();
        }

        // Set before requestVideoStream() so a start is allowed again after onStop disabled it.
        canStartStream = true;

        // Priority: a pending day index, then currentTime, then an estimate from the archive
        // start, and otherwise the wall clock.
        if (!publicCamera) { //move the timeline to the pending day, the current archive position or now
            long currentPosition;
            if (lastTimelinePosition != Integer.MAX_VALUE) {
                timeline.setSelectedDayIndex(lastTimelinePosition); //there is a pending timeline position - use it
                currentPosition = timeline.getDayStart();
                // Reset the sentinel so a pending day is applied on one start only.
                lastTimelinePosition = Integer.MAX_VALUE; //forget the pending position
            } else { //if there are no pending position, just use current one
                if (currentTime != 0) {
                    currentPosition = currentTime;
                } else if (archiveStartTime != 0) {
                    if (player != null && PlayerMode.MODE_ARCHIVE == playbackMode) {
                        // Estimate of the archive frame: position scaled by speed, e.g. position
                        // 30000 at speed 4 gives archiveStartTime + 120000.
                        currentPosition = archiveStartTime + player.getPosition() * speedSpinner.getSpeed();
                    } else {
                        currentPosition = System.currentTimeMillis();
                    }
                } else {
                    currentPosition = System.currentTimeMillis();
                }
            }
            LOG.debug("timeline SPAM 6");
            timeline.reloadDay(currentPosition);
        }

        if (videoLayout != null) {
            LOG.debug("VideoLayout - restartPlayback");
            videoLayout.restartPlayback();
        }

        LOG.debug("doRequestVideoStream 2-1, can start: " + canStartStream);
        requestVideoStream();

        // When the destroyed flag is set, the roster timer is replaced by one scheduled with delay
        // 0.
        if (!publicCamera) {
            if (destroyed) {
                cancelRosterTimer();
                scheduleRosterUpdates(0);
            }
        }

        if (!publicCamera) {
            scheduleRosterUpdate();
            checkFirmwareUpdate();
        }
    }


    @Override
    protected void onStop() {
        LOG.debug(null);
        // With background streaming the player and pending calls keep running and only a
        // notification is shown; otherwise all playback work is torn down.
        boolean throwToBackground = false;
        cameraSdkProvider.getValue().setActive(false);
        stopStreamSession();
        if (!publicCamera) {
            clearRosterPending();
            timeline.stopUpdater();
            throwToBackground = isBackgroundStreamingAllowed();
        }

        if (throwToBackground) {
            setBackgroundNotification(true);
        } else {
            // A pending restart is dropped only when playback is not moved to the background.
            uiHandler.removeCallbacks(pendingRestartTask);
            if (player != null) {
                LOG.debug("VideoLayout-- - onStop");
                player.stop();
            }
            for (NetworkCall<?> call : pendingCalls) {
                call.cancel();
            }
            pendingCalls.clear();
        }

        // Stays false while streaming continues in the background, and onStart sets it back to
        // true.
        canStartStream = !throwToBackground;

        // super.onStop() runs last, after playback is torn down or moved to the background.
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (fullscreen) {
            LOG.debug("hideStatusBar");
            hideSystemUi(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void setCropRect(int left, int top, int right, int bottom) {
        LOG.debug(String.format("Set crop: left=%d top=%d right=%d bottom=%d", left, top, right, bottom));
        // No null check on player here.
        player.setCropRect(left, top, right, bottom);

        getSelectedCamera().refresh();
    }

    public void updatePtzState() {
        // PTZ is enabled only in live mode and only for archiveState 1 or 7; it is hidden
        // otherwise.
        boolean ptzSupported = playbackMode == PlayerMode.MODE_LIVE &&
                (archiveState == 1 ||
                        archiveState == 7);

        buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.PTZ, ptzSupported);
        applyActionLock(emptyStateView, ptzSupported, LockAction.KEEP_LOCK);

        if (!ptzSupported) {
            hidePtz();
        }
    }

    public void sendPtzCommand(String strCommand) {
        getSelectedCamera().sendCommand(strCommand);
    }

    @Override
    public boolean accept(File file) {
        LOG.debug("VideoLayout-- - snapshot");
        boolean taken = false;
        String path = file.getAbsolutePath();
        // A snapshot counts only if the player reports success and the file then exists; only then
        // is it logged.
        if (player != null && player.takeSnapshot(path, 0, 0)) {
            taken = file.exists();
        }
        LOG.debug("Snapshot taken: " + taken);
        if (taken) {
            getSelectedCamera().logSnapshot("inapp");
        }
        return taken;
    }

    @Override
    public void onSpeedChanged(int speed) {
        LOG.debug("onArchivePosition onArchiveSpeedSelected: " + speed);
        if (archiveReady) {
            isSnapshotVisible = true;
            if (PlayerMode.MODE_ARCHIVE == playbackMode) {
                LOG.debug(String.format("Retry request with new speed = %d", speedSpinner.getSpeed()));
                LOG.debug("doRequestVideoStream 11");
                if (archiveAvailable) {
                    requestVideoStream2();
                }

                // Rate is reset only when returning to speed 1 on a day other than the one where
                // it was raised; staying on the same day keeps it.
                if (speedSpinner.getSpeed() == 1) {
                    int curDay = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + pendingVisibilityMode + ", mSelectedDayIndex: " + curDay);

                    if (pendingVisibilityMode != Integer.MAX_VALUE && pendingVisibilityMode != curDay) {
                        getSelectedCamera().resetArchiveRate();
                        pendingVisibilityMode = Integer.MAX_VALUE;
                    }
                } else {
                    // Remember the day on which speed went above 1.
                    pendingVisibilityMode = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + pendingVisibilityMode);
                }
            }
        } else {
            // Without a ready archive only speed 1 is allowed; the spinner is forced back before
            // the dialog is shown.
            if (speed > 1) { //show warning and return back to normal speed
                speedSpinner.selectSpeed(1);
                showMessageDialog("", getString(R.string.errMsgNoArcSpeed));
            }
        }
    }

    @Override
    public void onSurfaceReady(VideoLayout layout) {
        // A public camera whose access check failed never starts playback; message 7 is sent after
        // 200 ms.
        if (player != null && (!publicCamera || !accessChecker.hasError())) {
            LOG.debug("VideoLayout-- - onSurfaceReady");
            messageHandler.sendEmptyMessageDelayed(7, 200L);
        }
    }

    @Override
    public void onArchivePosition(VideoSurface.ArchivePosition record) {
        LOG.debug(String.format("onArchivePosition position: %s, duration: %d, actualSpeed: %d, requestedSpeed: %d",
                new Date(record.getTime()).toString(), record.getDuration(), record.getActualSpeed(), record.getRequestedSpeed()));
        setPlaybackTime(record.getTime());
        speedSpinner.updatePosition(record);
        onArchiveSeek();
    }

    void hideControls() {
        pttContainer.setVisibility(View.GONE);
        setPttVisible(false);
        scheduleHideControls(true);
        lockButtons(false);
        updateLayoutMargins();
    }

    public void showPtzError() {
        Toast.makeText(this, com.extcam.cameraviewer.R.string.vPlayer_ptzErrorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Always false, so hardware decoding is never disabled here.
     */
    private boolean isHardwareDecodeDisabled() {
        return false;
    }

    /**
     * Roster poll task. The interval must be positive. A tick that finds the device interval
     * changed reschedules instead of updating, so that tick does no update.
     */
    private class PositionPollTask extends TimerTask {
        private long interval;

        public PositionPollTask(long interval) {
            super();
            if (interval <= 0) {
                throw new IllegalArgumentException();
            }
            this.interval = interval;
        }

        @Override
        public void run() {
            long newInt = getDeviceInfo().getRosterUpdateInterval();
            if (interval != newInt) {
                this.interval = newInt;
                // Cancelling and rescheduling under rosterLock keeps other roster-timer changes
                // from interleaving with it.
                synchronized (rosterLock) {
                    PlayerController.this.cancelRosterTimer();
                    PlayerController.this.scheduleRosterUpdates(0);
                }
            } else {
                PlayerController.this.startRosterUpdate();
            }
        }

    }

    /**
     * Snapshot schedules a refresh, PTT shows doorbell PTT, PTZ toggles the overlay; other
     * features are ignored.
     */
    private class FeatureSelectionListener implements PlayerButtonAdapter.FeatureButtonClickListener {
        @Override
        public void onFeatureClick(PlayerButtonAdapter.Feature feature) {
            switch (feature) {
                case Events:
                    openEvents();
                    break;
                case Snapshot:
                    scheduleRefresh();
                    break;
                case PTT:
                    showDoorbellPtt();
                    break;
                case PTZ:
                    toggleOverlay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the player in the background, then either releases it (operation 1)
     * or loads a new stream (operation 2).
     */
    private class PlayerOperationTask extends AsyncTask<Integer, Void, Void> {
        private int operation = -1;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            operation = params[0];

            // arg1 is 1 only for the release operation and 0 otherwise.
            Message msg = messageHandler.obtainMessage(8,
                    operation == 1 ? 1 : 0, 0);
            messageHandler.sendMessage(msg);

            LOG.debug("VideoLayout-- - Stop player async - stop()");

            // Read the field once so the null check and stop() act on the same instance even if
            // the field is reassigned meanwhile.
            VideoPlayer thisPlayer = player;

            if (thisPlayer != null) {

                LOG.debug("player stopping - operation");
                try {
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - progress - stop started");
                    thisPlayer.stop();
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - progress - stop done");
                } catch (Exception e) {
                    LOG.error(e);
                }
                LOG.debug("player stopped - operation");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Release path: the result is set and back is handled even if setupPlayer throws.
            if (operation == 1) {
                try {
                    LOG.debug("OPERATION_MEDIA_RELEASE");
                    setupPlayer(false, false);
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - player unset");
                } catch (Exception e) {
                    LOG.debug("BACKPRS_HUNT done! StopPlayerAsync - player unset error: " + e.getLocalizedMessage());
                    LOG.error(e);
                }
                setResult(RESULT_OK);
                LOG.debug("BACKPRS_HUNT done! go back - StopPlayerAsync");
                handleBackPress();
            } else if (operation == 2) {
                LOG.debug("OPERATION_MEDIA_LOAD");

                // In archive mode with no archive, nothing is loaded.
                if (playbackMode == PlayerMode.MODE_ARCHIVE && !archiveAvailable) {
                    LOG.debug("archive-update archive mode & no archive avaliable");
                } else {
                    if (!publicCamera) {
                        // Live uses the wall clock; archive resumes from currentTime.
                        long time = (PlayerMode.MODE_LIVE == playbackMode) ? System.currentTimeMillis() : currentTime;
                        setPlaybackTime(time);
                    }

                    if (videoLayout != null) {
                        videoLayout.prepare();
                    }

                    activePlayerView.setOnTouchListener(touchListener);

                    LOG.debug("Current quality level: " + currentQuality.get());

                    try {
                        accessToken = DeepLinkBuilder.getAccessToken(networkSdk);
                        // When offline, message 5 carries the no-internet text and no URL is
                        // requested.
                        if (!NetworkReceiver.isConnected()) {
                            LOG.debug("STATE_PLAYER_ERR2");
                            Message message = Message.obtain(messageHandler, 5,
                                    getString(R.string.errNoInternetDefault));
                            messageHandler.sendMessage(message);
                        } else {
                            // Reset before every load attempt.
                            anySuccess = false;

                            if (!publicCamera) {
                                updateTitle();
                                int angle;
                                synchronized (cameraLock) {
                                    angle = camera.getRotationAngle();
                                }
                                LOG.debug("setting video rotation " + angle);
                                // Only a 180 degree angle is passed to the player; other angles
                                // are left unapplied.
                                if (angle == 180) {
                                    LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - setRotation()");
                                    player.setRotation(angle);
                                }
                            }
                            LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - load()");
                            if (isDragging) {
                                requestWebrtcUrl();
                            } else {
                                CallStatusListener<VideoUrl> video2Callback =
                                        new CallStatusListener<VideoUrl>() {
                                            @Override
                                            public void onChanged(NetworkCall<VideoUrl> call,
                                                                  CallStatus callStatus,
                                                                  VideoUrl videoUrl, NetworkError error) {
                                                // Results are dropped once the player is null or the
                                                // lifecycle state is below RESUMED.
                                                if (player == null || !PlayerController.this.f().b()
                                                        .isAtLeast(Lifecycle.State.RESUMED)) {
                                                    return;
                                                }
                                                if (callStatus.isCompleted()) {
                                                    // Player calls are posted to the UI thread because
                                                    // the callback thread is not guaranteed.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // While isPlaying is set, a freshly returned URL is
                                                            // discarded.
                                                            if (isPlaying.get()) {
                                                                LOG.debug("stream is ready, but player paused");
                                                                return;
                                                            }
                                                            if (callStatus == CallStatus.SUCCEEDED) {
                                                                loadArchiveUrl(videoUrl.getUrl());
                                                            } else if (callStatus == CallStatus.FAILED) {
                                                                LOG.error("FLV URL ERROR: " + String.valueOf(error));
                                                                Message message = Message.obtain(messageHandler, 5,
                                                                        getString(R.string.errNetwUnavailable));
                                                                messageHandler.sendMessage(message);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        };
                                requestStreamUrl(video2Callback);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.debug(e.getLocalizedMessage());
                        LOG.debug("STATE_PLAYER_ERR3: " + e);
                        messageHandler.sendEmptyMessage(5);
                    }
                }
            }
            // Clear the field only while it still refers to this task, so a newer task started
            // meanwhile is kept.
            if (archiveExportTask == this) {
                archiveExportTask = null;
            }
        }
    }

    /**
     * getEndTime() unboxes both fields, so a null start or duration throws; e.g. start 1000 with
     * duration 500 ends at 1500.
     */
    static class TimeRange {
        public Long startTime = -1L;
        public Long duration = -1L;

        TimeRange(Long timeStamp, Long duration) {
            this.startTime = timeStamp;
            this.duration = duration;
        }

        public long getEndTime() {
            return startTime + duration;
        }
    }

    /**
     * Always returns 2, whatever the context and size.
     */
    public static int getSampleSize(Context context, int camWidth, int camHeight) {
        return 2;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void e(LifecycleOwner owner) {
        androidx.lifecycle.h_2.d(this, owner);
    }

    @Override
    public void i(LifecycleOwner owner) {
        androidx.lifecycle.h_2.a(this, owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        androidx.lifecycle.h_2.b(this, owner);
    }

    @Override
    public void q(LifecycleOwner owner) {
        androidx.lifecycle.h_2.c(this, owner);
    }

}
