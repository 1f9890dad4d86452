package com.zentarix.client.ui.player;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import cache.ArchiveRecordsCache;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.widget.ActionSheetDialog;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory;
import com.zentarix.sdk.ui.timeline.Timeline;
import export.ArchiveExporter;
import kotlin.Pair;
import logging.Logger;
import panzoom.PanZoomController;
import panzoom.PanZoomListener;
import playback.VideoLayout;
import playback.VideoPlayer;
import playback.VideoSurface;
import records.ArchiveRecord;
import services.PlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerController extends BaseToolbarActivity
        implements OnSpeedChangedListener, FileSelector, VideoPlayer.CompleteListener,
        VideoPlayer.BufferingListener, VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener,
        VideoSurface.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    // Dispatches clicks on the player's feature buttons
    private class ButtonFeatureListener implements PlayerButtonAdapter.FeatureClickListener {
        @Override
        public void onFeatureClicked(PlayerButtonAdapter.Feature feature) {
            switch (feature) {
                case Events:
                    PlayerController.this.openEvents();
                    break;
                case Snapshot:
                    PlayerController.this.takeSnapshot();
                    break;
                case PTT:
                    PlayerController.this.showPtt();
                    break;
                case PTZ:
                    PlayerController.this.togglePtz();
                    break;
                // Features without a case here are ignored on click.
                default:
                    break;
            }
        }
    }

    /**
     * The -1 defaults are always overwritten by the constructor, so a range holds exactly the
     * values passed in.
     */
    static class TimeRange {
        public Long startTime = -1L;
        public Long duration = -1L;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        public long getEndTime() {
            // Both fields are unboxed here, so a null start or duration throws a
            // NullPointerException. For example, start 1000 with duration 500 ends at 1500.
            return startTime + duration;
        }
    }

    private static Handler uiHandler;
    private static final Logger LOG = (Logger) org.koin.java.KoinJavaComponent.get(Logger.class);
    private static final long ONE_MINUTE_MS;
    private static final long FIVE_MINUTES_MS;
    private View borderView;
    private IconButton actionIconButton;
    private RelativeLayout archiveHeaderLayout;
    private TextView cameraNameText;
    private TextView errorText;
    private View controlsView;
    private Button actionButton;
    private int frameWidth;
    private TextView archiveLabel;
    private int frameHeight;
    private TextView archiveDateLabel;
    private int currentPosition;
    private TextView bitrateView;
    private PtzLayout ptzLayout;
    private int controlsVisibility;
    private boolean isControlsLocked;
    private SnapshotIndicator snapshotIndicator;
    private boolean isFirstLayoutDone;
    private TextView playbackUnavailableTitle;
    private String cameraName;
    private LinearLayout bottomBarLayout;
    private ImageButton backButton;
    private int currentSpeedIndex;
    private VideoSurface videoSurface;
    private ImageButton pauseButton;
    private ConstraintLayout rootConstraintLayout;
    TimeRange cameraSession;
    private ImageButton snapshotButton;
    private RelativeLayout lockLayout;
    private ArchiveExporter exporter;
    private ImageButton fullscreenButton;
    private View activePlayerView;
    private PanZoomListener touchListener;
    private ImageButton landscapeButton;
    private ImageButton alertsButton;
    PlayerOperationTask archiveExportTask;
    private ImageButton eventsButton;
    Animation shakeAnimation;
    private RecyclerView eventsList;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation fadeInAnimation2;
    private boolean activityResumed;
    private Timeline timeline;
    Animation fadeOutAnimation2;
    private boolean alertsMuted;
    private ViewGroup bottomContainer;
    Animation slideAnimation;
    private boolean imitatingOffline;
    private TextView durationView;
    private boolean isPlaybackPaused;
    private View archiveLayout2;
    private View overlayView;
    private List<h1.d_2<Integer, String>> presetList;
    private ViewGroup bottomPanel;
    private TextView timeText;
    private String accessToken;
    private TextView dateView;
    private Timer rosterTimer;
    private int presetIndex;
    private ImageButton archiveButton;
    private ImageButton archiveModeButton;
    private boolean isLoadingArchive;
    private View emptyStateView;
    private ImageButton archiveExportButton;
    private View infoPanel;
    private ImageButton connectCloudButton;
    private ViewGroup videoContainer;
    private ImageView previewImage;
    private View liveControls;
    private RelativeLayout overlayLayout;
    private View archiveControls;
    private ArchiveSpeedSpinnerController speedSpinner;
    private ViewGroup landscapeContainer;
    private ViewGroup archiveBar;
    private ViewGroup controlsContainer;
    private ProgressBar loadingProgressBar;
    private ViewGroup topContainer;
    private RelativeLayout pttControls;
    private View hidePtzLayout;
    private RelativeLayout controlsLayout2;
    private FrameLayout videoFrame;
    private LinearLayout actionsLayout;
    private ArchiveRecordsCache recordsCache;
    private View archiveCompleteOverlay;
    private LinearLayout timelineLayout;
    private SurfaceView surfaceView;
    private FrameLayout previewFrame;
    protected int archiveState;
    private WebrtcVideoLayout webrtcLayout;
    private RelativeLayout playerRoot;
    private VlcVideoLayout vlcLayout;
    private LinearLayout contentLayout;
    private VideoLayout videoLayout;
    private int screenOrientation;
    private VideoPlayer player;
    private View infoPanel2;
    private RelativeLayout archiveLayout;
    private boolean eventClipsEnabled;
    /**
     * Fields marked volatile have their writes made visible to every thread that reads them.
     */
    private volatile boolean streamStarted;
    private String currentPlayerId;
    private LinearLayout controlsLayout;
    private Button configureNowButton;
    private TextView statusText;
    private boolean pttIsOverlay;
    private TextView messageText;
    private View dividerView;
    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private final kotlin.Lazy<WebrtcVideoPlayerFactory> webrtcProvider = org.koin.java.KoinJavaComponent.inject(WebrtcVideoPlayerFactory.class);
    private kotlin.Lazy<PlayerService> playerServiceProvider = org.koin.java.KoinJavaComponent.inject(PlayerService.class);
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private final Object rosterLock = new Object();
    private String cameraId = "";
    private Integer retryCount = 0;
    private boolean firstLaunch = true;
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;
    private volatile boolean streamAllowed = true;
    private boolean isDragging = false;
    private boolean playArchive = false;
    private long lastFrameTime = 0L;
    private AtomicBoolean isReleasing = new AtomicBoolean(false);
    private volatile boolean backPressed = false;
    private long playbackStartTime = 0L;
    private long currentTime = 0L;
    private Long pendingSeekTime = null;
    private Pair<Long, Long> exportRange = null;
    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(new ButtonFeatureListener());
    private Boolean hasPtz = null;
    private boolean fullscreen = false;
    private ActionSheetDialog actionSheet = null;
    private boolean anySuccess = false;
    private boolean controlsHidden = false;
    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean isSeeking = false;
    private boolean isZooming = false;
    private boolean timelineVisible = true;
    private long lastUpdateTime = 0L;
    private final Object frameTimeLock = new Object();
    private final Object statsLock = new Object();
    private long lastTapTime = 0L;
    private Handler hideHandler = new Handler();
    private boolean ptzVisible = false;
    private boolean pttAvailable = true;
    private AtomicBoolean isStopping = new AtomicBoolean(false);
    private boolean snapshotInProgress = false;
    private boolean archiveRequested = false;

    // Shows archive loading progress and the outcome of archive requests
    private Handler archiveLoaderHandler = new Handler() {
        private int step = 0;

        @Override
        public void handleMessage(Message msg) {
            // These views are looked up again on every message, so each message acts on the views
            // currently in the layout.
            LinearLayout archiveLoader = (LinearLayout) PlayerController.this.findViewById(R.id.loutArchLoader);
            TextView textArchRecords = (TextView) PlayerController.this.findViewById(R.id.txtArchRecordsMsg);
            TextView textArchLoading = (TextView) PlayerController.this.findViewById(R.id.txtArchLoadingMsg);
            // Message codes: 0 reports progress, 2 reports a successful load, 1 reports a failure
            // with an optional text in obj, and 3 is routed below depending on whether archive
            // playback is still pending.
            switch (msg.what) {
                case 0:
                    archiveLoader.setVisibility(View.VISIBLE);
                    textArchRecords.setVisibility(View.GONE);
                    // A positive arg1 shows the updating text instead, but step still advances, so
                    // a later message with arg1 of zero or less shows an attempt number.
                    if (msg.arg1 > 0) {
                        textArchLoading.setText(getString(R.string.vPlayer_txtArchiveUpdating));
                    } else {
                        // The step counter only picks the wording: the first progress message
                        // reads as plain loading and later ones show an attempt number one higher
                        // than step, so with step at 2 the text reads attempt 3.
                        if (this.step == 0) {
                            textArchLoading.setText(getString(R.string.msgArchiveLoading));
                        } else {
                            String tmpString = getString(R.string.msgArchiveLoadingAttempt);
                            textArchLoading.setText(String.format(tmpString, step + 1));
                        }
                    }
                    step++;
                    break;
                case 2: {
                    setArchiveControlsEnabled(true, false);
                    // Resetting step makes the next load start again with the plain loading text
                    // rather than an attempt number.
                    step = 0;
                    archiveLoader.setVisibility(View.GONE);
                    textArchRecords.setVisibility(View.GONE);
                    if (playArchive) {
                        int idx = timeline.selectRecordAtTime(currentTime);
                        // An index of -1 is handled as no record at currentTime, and clip controls
                        // then appear only if that time is still within the window.
                        if (idx == -1) {
                            if (isTimestampInWindow(currentTime)) {
                                // The range runs from currentTime up to now: a currentTime 60000
                                // ms in the past gives a 60000 ms duration.
                                showClipControls(new TimeRange(currentTime, System.currentTimeMillis() - currentTime));
                            }
                        } else {
                            ArchiveRecord rec = timeline.getPlayingRecordAt(idx);
                            long startTime = rec.getStartDate().getTime();
                            // Null is passed whenever a camera session exists and starts at a
                            // different time than the record; with no session, the record's own
                            // range is always used.
                            boolean defaultArchive = cameraSession != null && cameraSession.startTime != startTime;
                            showClipControls(defaultArchive ? null : new TimeRange(startTime, rec.getDuration()));
                        }
                        // Clearing the pending flag means later success messages only hide the
                        // loader and do not reposition clip controls.
                        setPlayArchive(false);
                    }
                    break;
                }
                case 1: {
                    setArchiveControlsEnabled(true, false);
                    step = 0;
                    archiveLoader.setVisibility(View.GONE);
                    String arhMsg = (String) msg.obj;
                    // A null obj falls back to the generic archive message, so the label is never
                    // left empty.
                    if (arhMsg == null) {
                        arhMsg = getString(R.string.msgArchiveOther);
                    }
                    textArchRecords.setText(arhMsg);
                    textArchRecords.setVisibility(View.VISIBLE);
                    if (playArchive) {
                        setPlayArchive(false);
                        // On a failed archive request the player falls back to live video only
                        // when autoRotate and cameraPaid are both true; otherwise message 6 goes
                        // to messageHandler instead.
                        if (!autoRotate || !cameraPaid) {
                            PlayerController.this.messageHandler.sendEmptyMessage(6);
                        } else {
                            setPlaybackMode(PlayerMode.MODE_LIVE);
                            LOG.log("doRequestVideoStream 14");
                            PlayerController.this.requestVideoStream();
                        }
                    }
                    break;
                }
                case 3:
                    // While archive playback is pending and currentTime is inside the window, this
                    // is handled exactly like a success; otherwise it only re-enables the archive
                    // controls.
                    if (playArchive && isTimestampInWindow(currentTime)) {
                        PlayerController.this.archiveLoaderHandler.sendEmptyMessage(2);
                    } else {
                        setArchiveControlsEnabled(true, true);
                    }
                    step = 0;
                    break;
            }

        }
    };
    protected boolean isLoading = false;
    protected boolean firstStateReported = true;
    protected boolean isVisible = true;
    private boolean alertsShown = false;
    /**
     * Shared click listener that toggles the PTZ panel, doing the same as the PTZ feature button.
     */
    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerController.this.togglePtz();
        }
    };
}
