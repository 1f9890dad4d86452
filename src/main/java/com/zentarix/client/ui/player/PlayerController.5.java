package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import archive.ArchiveRecordsCache;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.AppRaterPrefs;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.CameraContextProvider;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.VideoQualitySettings;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.ui.timeline.Timeline;
import kotlin.Pair;
import camera.CameraId;
import app.cache.CacheEntry;
import locator.ServiceLocator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import logging.Logger;
import panzoom.PanZoomController;
import preview.LoaderListener;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurface;

public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener, CameraContextProvider,
        VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener, VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener, VideoSurface.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static final Logger LOG = ServiceLocator.get(Logger.class);

    private Server server = null;
    private Camera camera = null;

    private final java.lang.Object cameraLock = new java.lang.Object();
    private String cameraId = "";
    private Integer cameraId2 = 0;
    private TextView dateView;
    private boolean isPlaybackPaused;
    private Timeline timeline;
    private boolean serverOnline;
    private boolean alertsMuted;
    private boolean imitatingOffline;
    private boolean eventClipsEnabled;
    private boolean autoScale = true;
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;
    private volatile boolean isAudioAllowed = true;
    private boolean archiveReady = false;
    private boolean playArchive = false;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private volatile boolean bufferReady = false; // indicates if there is enough data to start playback

    private long archiveStartTime = 0;
    private long currentTime = 0;
    private Long pendingSeekTime = null;

    private Pair<Long, Long> archiveRange = null;
    private long successCount = 0;
    private long errorCount = 0;
    private boolean anySuccess = false;
    private boolean isZoomed = false;

    private boolean canStartStream = true;
    private RelativeLayout pttControls;
    private RelativeLayout playerRoot;
    private boolean backPressed = false;

    private AtomicInteger maxRetries = new AtomicInteger(3);
    private View infoPanel;
    private View liveControls;   // a set of buttons for live playback
    private View archiveControls; // a set of buttons for archive playback
    private boolean autoHideEnabled = false;
    private ImageView previewImage;
    private View infoPanel2;
    private FrameLayout videoFrame;
    private RelativeLayout archiveLayout2;
    private ViewGroup archiveWrapper;
    private FrameLayout controlsLayout3;
    private VideoLayout videoLayout;
    protected int archiveState;
    private String cameraName;
    private LinearLayout archiveBar2;
    private View borderView;
    private PtzLayout ptzLayout;
    private int controlsVisibility;
    private com.zentarix.client.ui.player.PlayerMode playbackMode = com.zentarix.client.ui.player.PlayerMode.MODE_LIVE;
    protected boolean archiveAvailable = false;

    static class TimeRange {
        public Long startTime = -1L;
        public Long duration = -1L;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        /**
         * Unboxes both fields, so a null start or duration throws. For example, start 1000 and
         * duration 500 give 1500.
         */
        public long getEndTime() {
            return startTime + duration;
        }
    }

    TimeRange cameraSession;          // Camera session reported on archive size check
    private ArchiveRecordsCache exportController;

    private void resetViews() {
        LOG.log(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.GONE);
        archiveControls.setVisibility(View.GONE);
        liveControls.setVisibility(View.GONE);
        controlsVisibility = ContextCompat.getColor(this, android.R.color.white);
        updateHeaderBackground();
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBorderOnWhite));

        timeline.relayout();

        ((ViewGroup) findViewById(R.id.archive_wrapper)).setVisibility(View.GONE);
        archiveBar2.setVisibility(View.GONE);
        timeline.setIsDrawingDate(false);
        timeline.cancelUpdater();
        timeline.invalidate();
        if (playerRoot != null) {
            playerRoot.invalidate();
            playerRoot.requestLayout();
        }
    }

    private Timer rosterTimer;

    private void cancelRosterTimer() {
        // Cancel stops future runs and purge drops cancelled tasks from the queue. The field is
        // nulled so that a second call is a no-op.
        if (rosterTimer != null) {
            rosterTimer.cancel();
            rosterTimer.purge();
            rosterTimer = null;
            LOG.log("Roster updates cancelled.");
        }
    }

    private void toggleOverlay() {
        if (ptzLayout.getVisibility() == View.VISIBLE)
            hidePtz();
        else {
            getSelectedCamera().showPanel();
            showPtz();
        }
    }

    /**
     * checks if streaming in background is allowed
     * it is available only if all the next conditions are valid
     * 1) sound must be enabled in settings
     * 2) back button is not pressed
     * 3) opened not archive player
     */
    private boolean isBackgroundStreamingAllowed(){
        // Dereferences camera, so a camera must be loaded before this is called.
        boolean backgroundSound = getAppComponent().getCamerasLocalCache().isBackgroundSoundEnabled(camera.getName());

        // Every mode except archive counts as live.
        boolean live = playbackMode != com.zentarix.client.ui.player.PlayerMode.MODE_ARCHIVE;

        boolean isAllowed = backgroundSound && !backPressed && live;
        LOG.log("StreamingInBackground allowed: " + backgroundSound +
                ", back pressed: " + backPressed + ", live: " + live);
        return isAllowed;
    }

    private void setPlaybackTime(long time) {
        // Live position and archive start always move together here.
        currentTime = archiveStartTime = time;
    }

    private void updateVideoQualityInfo() {
        String statusName = "";
        switch (playbackMode) {
            case MODE_ARCHIVE: {
                // The label stays empty when the archive is unavailable or camera or server is
                // missing. The cloud archive takes precedence over the local one.
                if (archiveAvailable && camera != null && server != null) {
                    if (camera.isRemoteArchiveActive())
                        statusName = "Облачный архив";
                    else if (server.hasLocalArchive())
                        statusName = "Локальный архива";
                }
            }    break;
            case MODE_LIVE: statusName = "Живое видео";   break;
        }
        getStatusStore().report("Плеер", "Качество видео", statusName);
    }

    private void incrementUsageCounter() {
        // Keys are built like "abc_3" for server id "abc" and camera id 3. A missing key starts at
        // 0, so the first call stores 1.
        String key = cameraId + "_" + cameraId2;
        SharedPreferences.Editor editor = getSharedPreferences("usageCounters", Context.MODE_PRIVATE).edit();
        editor.putInt(key, 1 + getSharedPreferences("usageCounters", Context.MODE_PRIVATE).getInt(key , 0));
        editor.apply();
    }

    /**
     * check every 100 msec if buffer is not empty in the first 15 seconds
     */
    private void watchForBufferStall() {
        // Cleared before the watcher starts so that a true value from an earlier stream cannot end
        // the new watch at once. The flag is volatile because it is set from another thread.
        bufferReady = false;

        Thread watchBuffer = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls bufferReady up to 150 times with 100 ms sleeps, about 15 s in all, and
                // returns as soon as it turns true. Interrupts are swallowed, so the loop keeps
                // its full length.
                for (int i=0; i < 150; i++) {
                    if (bufferReady) {
                        return;
                    }
                    try {
                        Thread.sleep(100);  // wait 100 ms
                    }
                    catch(InterruptedException e) {
                    }
                }

                LOG.log("seems to buffer infinitely, requesting video again (canStartVideo = )" + canStartStream);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The paid state is read on the UI thread when the timeout fires, not when
                        // the watch started.
                        if (cameraPaid) {
                            LOG.log("doRequestVideoStream 30");
                            requestVideoStream2();
                        }
                    }
                });
            }
        });
        watchBuffer.start();
    }

    private void openCameraSettings() {
        synchronized (cameraLock) {
            CameraSettingsController.openCameraSettings(this,
                            getDefaultCameraContext().getCameraId(),
                            PlayerController.class,
                            getSharedSettings(),
                            getCameraMapHolder());
            getSelectedCamera().openSettings();
        }
    }

    /**
     * Loads the server and camera of the current camera context
     */
    private boolean loadCameraFromIntent() {
        synchronized (cameraLock) {
            final Pair<Server, Camera> cameraAndServer;
            try {
                cameraAndServer = getCameraContext("parseIntent").
                        getCameraAndServer(getCameraMapHolder());
            } catch (NoSuchElementException nsee) {
                return false;
            }
            // Both fields are assigned before the null check, so after a false return they may
            // hold null.
            server = cameraAndServer.getFirst();
            camera = cameraAndServer.getSecond();

            // Returns false without touching the ids, name or flags, so those keep their earlier
            // values.
            if (server == null || camera == null) {
                return false;
            }

            cameraId = server.getId();
            cameraId2 = camera.getId();
            server.getName();
            cameraName = camera.getName();

            autoRotate = camera.isOnline();
            // serverOnline and autoScale both take the server's online state, while autoRotate
            // takes the camera's.
            serverOnline = autoScale = server.isOnline();

            alertsMuted = camera.isAlertsMuted();
            imitatingOffline = camera.isImitatingOffline();

            getCameraFilter().getUserOrNull();

            Boolean eventClipsState = CameraMapKt.getEventClipsState(camera, getCameraFilter().getUserOrNull());
            // A null event clip state counts as disabled.
            eventClipsEnabled = eventClipsState != null && eventClipsState;

            cameraPaid = camera.isPaid();

            ServerInfo serverInfo = server.getServerInfo();
            List<CameraFeature> cameraFeatures = serverInfo != null ? serverInfo.getFeatures() : null;
            // True only when server info exists, its feature list is not null and it contains
            // SPEED_UP_PLAYBACK.
            archiveReady = cameraFeatures != null && cameraFeatures.contains(CameraFeature.SPEED_UP_PLAYBACK);

            if (!camera.isPaid()) {
                server.isOwner();
            }
            // Audio is turned off on every load, whatever the camera reports.
            isAudioAllowed = false;

        }
        LOG.log("NSEE hunt - " + cameraId + ":" + cameraId2);
        return true;
    }

    private void resumeVideo() {
        showVideoButtons(autoHideEnabled, true);
    }

    /**
     * Requests a preview image to be loaded and displayed
     * @param forceRequest       retry once if loading the preview fails
     */
    private void requestPreview(final boolean forceRequest) {
        loadPreview(forceRequest, false);
    }

    private void hideControlsForPtt(boolean pttSessionOpened) {
        // Acts only when a session is open in landscape. Otherwise nothing changes, and nothing is
        // restored here.
        if (pttSessionOpened && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Drops any pending what=1 messages before the controls are hidden.
            uiHandler.removeMessages(1);
            showVideoButtons(false, true);
            pttControls.setVisibility(View.VISIBLE);
            controlsLayout3.setVisibility(View.GONE);
        }
    }

    private void stopStreamSession() {
        // Cleared after saving, so a repeated call does nothing.
        if (exportController != null) {
            exportController.saveAndClear();
            exportController = null;
        }
    }

    @SuppressLint("NewApi")
    private void loadPreview(final boolean useIfNotLoaded, final boolean useIfNotSet) {
        // On error, a first call with useIfNotLoaded true retries once with useIfNotSet true. The
        // second failure then only sets up layout listeners, so there are at most two loads.
        LoaderListener listener = new LoaderListener() {
            @Override
            public void onError(LoadSource from, String cameraTag) {
                LOG.log("preview - FAILED - trySetPreviewAsBackground - from " + from);
                if (useIfNotSet) {
                    setupLayoutListeners();
                } else if (useIfNotLoaded) {
                    loadPreview(useIfNotLoaded, true);
                }
            }

            @Override
            public void onSuccess(CacheEntry preview, String cameraTag, LoadSource from) {
                // Invalid entries are ignored entirely: no preset size is applied and no layout
                // listeners are set up.
                if (!preview.isValid()) {
                    return;
                }

                final Bitmap previewBG = preview.getBitmap();
                int w = previewBG.getWidth();
                int h = previewBG.getHeight();

                LOG.log("VideoLayout - preset sizes: " + w + "x" + h);
                videoLayout.setPresetSize(w, h);

                setupLayoutListeners();

                int rotationAngle = getCameraContext("get rotation").getCamera().
                        getRotationAngle();

                Bitmap bitmap = previewBG;
                // Only a 180 degree rotation is applied to the preview. Any other angle is shown
                // unrotated.
                if (rotationAngle == 180) {
                    bitmap = AppUtils.rotateBitmap(previewBG, rotationAngle);
                }
                AppUtils.setBackground(previewImage, null);
                previewImage.setImageBitmap(bitmap);
                LOG.log("preview - " + bitmap + " - trySetPreviewAsBackground - from " + from);
            }
            @Override
            public void onProgress(LoadSource from, String cameraTag) { }
        };

        final CameraId cameraId = new CameraId(
                this.cameraId, this.cameraId2);

        getPreviewCache().load(cameraId.toString(), listener, useIfNotSet);
    }

    private void setupQualityButton() {
        // maxRetries also serves as the lock here. The click handler reads its value at click
        // time, not the value used for the label.
        synchronized (maxRetries) {
            dateView = findViewById(R.id.videoQualityButton);

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQualityDialog(maxRetries.get());
                }
            });
            dateView.setText(VideoQualitySettings.getQualityName(maxRetries.get()));

            // the quality button is disabled in archive states 5, 6 and 8
            final boolean isAllowed =
                    archiveState != 5 &&
                            archiveState != 6 &&
                            archiveState != 8;

            dateView.setEnabled(isAllowed);
        }
    }

    private void reportPlaybackStats() {
        AppRaterPrefs prefs = new AppRaterPrefs(this);
        long lastSuccesses = prefs.getSuccessCount();
        long lastErrors = prefs.getErrorCount();
        boolean lastIsZoomed = prefs.isLastSuccess();

        // Writes only when a counter grew or the zoom flag differs from the stored one. The flag
        // is saved as false if errors grew (for example 3 against a stored 2) or if no success was
        // recorded.
        if (successCount > lastSuccesses || errorCount > lastErrors || isZoomed != lastIsZoomed) {
            if (errorCount > lastErrors) {
                isZoomed = false;
            }

            if (!anySuccess) {
                isZoomed = false;
            }

            prefs.save(successCount, errorCount, isZoomed);
            LOG.log(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", successCount, errorCount, isZoomed));
        }
    }

    private void sendKillDuplicateBroadcast(String thisPlayerId) {
        // The receiving player gets this player's id in the "message" extra.
        Intent replayIntent = new Intent("com.example.app.KILL_DUPLICATE_PLAYER");
        replayIntent.putExtra("message", thisPlayerId);
        sendBroadcast(replayIntent);
    }

    private void showClipControls(TimeRange session) {
        // Stored even when null. With a null session the button listeners are left as they were.
        cameraSession = session;

        if (session != null) {
            findViewById(R.id.playClipAgain).setOnClickListener(new View.OnClickListener() {
                // Captured when the listener is created, because the continue button sets
                // cameraSession to null and reading it at click time would then fail on unboxing.
                private final long startTime = cameraSession.startTime;
                @Override
                public void onClick(View view) {
                    setPlayerPaused(false);
                    updateTalkButtons(false);

                    timeline.selectRecordAtTime(startTime);
                }
            });

            findViewById(R.id.continuePlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPlayerPaused(false);
                    updateTalkButtons(false);

                    cameraSession = null;
                    messageHandler.sendEmptyMessage(1);
                    showVideoButtons(false, true);
                }
            });
        }
    }

}
