package com.zentarix.client.ui.player;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.CalendarController;
import com.zentarix.client.ui.CloudArchivePromoController2;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.kt.ObservableCall;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.error.AccessDeniedError;
import com.zentarix.sdk.network.data.error.GenericError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.ui.timeline.Timeline;

import analytics.AnalyticsEvent;
import archive.ArchiveRecord2;
import archive.Gateway;
import archive.RecordsRequest;
import app.extensions.CameraActivityKt;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import app.livedata.LiveDataExtensionsKt;
import locator.ServiceLocator;
import logging.Logger;
import panzoom.PanZoomController;
import playback.VideoLayout;
import playback.VideoPlayer;
import playback.VideoSurface;
import camera.referrer.CameraReferrer;
import kotlin.Pair;

/**
 * Player activity controller
 */
public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener,
        FileSelector,
        VideoLayout.SurfaceReadyListener,
        VideoLayout.SurfaceLayoutListener,
        VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener,
        VideoSurface.VideoSurfaceListener,
        DefaultLifecycleObserver,
        PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {
    /**
     * The logger is fetched while the class initialises, so ServiceLocator must provide Logger
     * before this class is first used.
     */
    private static final Logger LOG = ServiceLocator.get(Logger.class);
    /**
     * This is the upper bound on the duration of the synthetic record built for very fresh archive
     * timestamps.
     */
    private static final long MAX_FRESH_ARCHIVE_DURATION;
    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private String cameraName;
    private Server server = null;
    /**
     * The values "" and 0 are what the timeline and the calendar intent receive if no camera ids
     * are assigned before initViews.
     */
    private String cameraId = "";
    private Integer cameraId2 = 0;
    private int currentPosition;
    private boolean isFirstLayoutDone;
    private boolean isControlsLocked;
    /**
     * This field is volatile, so a write from any thread is visible to others. initViews resets it
     * to false.
     */
    private volatile boolean isPlaybackSwitching;
    // archive properties
    private Pair<Long, Long> archiveRange = null;
    private boolean playArchive = false;
    private Long pendingSeekTime = null;
    // video presets
    private List<androidx.core.util.Pair<Integer, String>> presetList;
    /**
     * When this is false and the owner-pays case does not apply, the lock text shows the unpaid
     * status.
     */
    private volatile boolean isAudioAllowed = true;
    private ViewGroup pttContainer;
    private ViewGroup landscapeContainer;
    private ViewGroup eventsPanel;
    private View controlsView;
    private ConstraintLayout controlsLayout;
    private View bottomPanel;
    private ViewGroup bottomContainer;
    private LinearLayout bottomBarLayout;
    private ImageButton snapshotButton;
    private ImageButton alertsButton;
    private ImageButton archiveButton;
    private ImageButton eventsButton;
    private ImageButton archiveButton2;
    private ImageButton archiveModeButton;
    private ImageButton archiveExportButton;
    private Button actionButton;
    private TextView archiveLabel;
    private TextView archiveDateLabel;
    private TextView statusText;
    private TextView timeText;
    private LinearLayout contentLayout;
    private FrameLayout controlsLayout3;
    private LinearLayout timelineLayout;
    private Timeline timeline;
    private LinearLayout archiveBar2;
    private View liveControls;
    private View archiveControls;
    private RelativeLayout lockLayout;
    private TextView lockStatusText;
    private Button configureNowButton;
    private View infoPanel;
    private RelativeLayout playerRoot;
    private View rightPanel;
    private ViewGroup archiveBar;
    private RelativeLayout archiveLayout;
    private TextView errorText;
    private TextView durationView;
    private TextView playbackUnavailableTitle;
    private ViewGroup archiveContainer;
    private ViewGroup videoContainer;
    private View archiveLayout2;
    private TextView bitrateView;
    private FrameLayout videoFrame;
    private VlcVideoLayout vlcLayout;
    private WebrtcVideoLayout webrtcLayout;
    private SurfaceView surfaceView;
    private ImageView previewImage;
    private ProgressBar loadingProgressBar;
    private RelativeLayout controlsLayout2;
    private RelativeLayout pttControls;
    private ImageButton pauseButton;
    private ImageButton fullscreenButton;
    private ImageButton landscapeButton;
    private ArchiveSpeedSpinnerController speedSpinner;
    private ImageButton backButton;
    private LinearLayout actionsLayout;
    private View infoPanel2;
    private View borderView;
    private View confirmationPanel;
    private RelativeLayout archiveHeaderLayout;
    private VideoPlayer player;
    private VideoLayout videoLayout;
    private int currentCounter;
    private int controlsVisibility;
    // animations
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;
    Animation hideAnimation;
    Animation shakeAnimation;
    PlayerOperationTask archiveExportTask;

    private SnapshotIndicator cameraSettings = null;

    private boolean canStartStream = true;
    private boolean publicCamera = false;
    private boolean animationsDisabled = false;
    protected boolean archiveAvailable = false;
    private TextView cloudRecordingDeniedText;
    private IconButton connectCloudButton;
    private CameraReferrer accessChecker;

    private void initViews() {
        // This must run before the toolbar and the views are set up, so a TV device is fixed to
        // landscape from the start.
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);

        initDefaultToolbar();

        // The kForceShowLocked extra keeps the screen on for this player.
        if (getIntent().getBooleanExtra("kForceShowLocked", false)) {
            keepScreenOn();
        }

        setupBottomBar();
        landscapeContainer = findViewById(R.id.ptt_container_landscape);
        eventsPanel = findViewById(R.id.ptt_container_portrait);
        isFirstLayoutDone = false;
        isControlsLocked = false;
        confirmationPanel = findViewById(R.id.archiveCompleteOverlay);
        lockLayout = findViewById(R.id.loutLock);

        // Swallows clicks so they don't reach the player below the lock overlay
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The list is ordered high, normal, low, auto, which does not match the numeric ids 2, 1,
        // 0, 3. Code that relies on position must not assume the ids are sorted.
        presetList = new ArrayList<androidx.core.util.Pair<Integer, String>>() {
            {
                add(new androidx.core.util.Pair<Integer, String>(2,
                        getString(R.string.video_quality_high)));

                add(new androidx.core.util.Pair<Integer, String>(1,
                        getString(R.string.video_quality_normal)));

                add(new androidx.core.util.Pair<Integer, String>(0,
                        getString(R.string.video_quality_low)));

                add(new androidx.core.util.Pair<Integer, String>(3,
                        getString(R.string.video_quality_auto)));
            }
        };

        setupQualityButton();

        archiveExportButton = findViewById(R.id.archiveExportButton);
        archiveExportButton.setOnClickListener(view -> {
            onRefreshClick(view);
        });
        // The export button is first refreshed with null, before any archive range is known.
        updateExportButton(null);

        final ObservableCall call = getDefaultCameraContext().getCameraFeed();
        call.getLiveData().observe(this, cameraFetchResult -> onCameraLoaded(cameraFetchResult));
        // The call is cancelled only when it has neither a value nor a load in progress. The
        // observer is registered first, so onCameraLoaded is already attached when this check
        // runs.
        if (call.getLiveData().getValue() == null && !LiveDataExtensionsKt.isLoading(call)) {
            call.cancel();
        }
        configureNowButton = findViewById(R.id.btnConfigureNow);

        configureNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatusStore().track(AnalyticsEvent.Action.CONFIGURE_NOW);

                CameraActivityKt.openCameraSettings(
                        PlayerController.this,
                        getDefaultCameraContext().getApi5Camera(),
                        (String) getAppVersionHolder().get()
                );
            }
        });
        configureNowButton.setVisibility(View.GONE);

        lockStatusText = findViewById(R.id.txtLock);
        // Precondition: server must already be set for a non-public camera, because it starts as
        // null and is dereferenced here. The owner-pays text takes precedence over the unpaid
        // status. The configure button was already hidden above.
        if (!publicCamera && !server.isOwner()) {
            lockStatusText.setText(getResources().getString(R.string.vCameras_txtOwnerPays));
            configureNowButton.setVisibility(View.GONE);
        } else if (!isAudioAllowed) {
            lockStatusText.setText(AppUtils.capitalizeFirst(getResources().getString(R.string.vCameras_txtStatusCameraUnpayed)));
            configureNowButton.setVisibility(View.GONE);
        }

        statusText = findViewById(R.id.txtLiveStatus);
        statusText.setTypeface(TypefaceHelper.getMediumTypeface(this));

        if (!publicCamera) {
            setCameraTitle(getCameraMap().getFullName(getDefaultCameraContext().getCameraId()));
        } else if (accessChecker.hasError()) {
            setCameraTitle("");
        } else {
            setCameraTitle(cameraName);
        }

        updateTitle();
        // controls
        controlsView = findViewById(R.id.loutBarArch);
        actionButton = findViewById(R.id.btnChooseDay);
        controlsLayout = findViewById(R.id.loutTimelineTopBar);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The archive bar is disabled before launching the calendar with request code 0,
                // and playback is paused while the calendar is open.
                controlsView.setEnabled(false);
                Intent intent = new Intent(PlayerController.this, CalendarController.class);
                intent.putExtra("timestamp", timeline.getDayStart());
                intent.putExtra("sid", cameraId);
                intent.putExtra("cid", cameraId2);
                startActivityForResult(intent, 0);
                getPlaybackController().pause();
            }
        };
        controlsView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        archiveLabel = findViewById(R.id.txtArchive);
        archiveLabel.setTypeface(TypefaceHelper.getMediumTypeface(this));
        archiveDateLabel = findViewById(R.id.btnLive);
        archiveDateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playback controller is reset, then restarted only when the player was not
                // already live, and after that the player switches to live.
                getPlaybackController().reset();
                if (playbackMode != PlayerMode.MODE_LIVE) {
                    getPlaybackController().start();
                }

                switchToLive();
            }
        });

        bottomBarLayout = findViewById(R.id.loutHorizonalButtons);

        snapshotButton = findViewById(R.id.btnTopSnapshot);
        alertsButton = findViewById(R.id.btnTopAlerts);
        archiveButton = findViewById(R.id.btnTopPushToTalk);
        eventsButton = findViewById(R.id.btnTopSettings);
        archiveButton2 = findViewById(R.id.btnTopMore);
        archiveModeButton = findViewById(R.id.btnTopLess);
        // show/hide controls
        archiveButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveControls();
            }
        });
        archiveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateControlVisibility();
            }
        });

        eventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraSettings();
            }
        });

        infoPanel = findViewById(R.id.patchAbove);
        rightPanel = findViewById(R.id.patchBelow);
        archiveBar = findViewById(R.id.playback_unavailable_lo);
        playbackUnavailableTitle = findViewById(R.id.playback_unavailable_title);
        bitrateView = findViewById(R.id.playback_unavailable_message);
        videoFrame = findViewById(R.id.loutVideoSurface);
        surfaceView = findViewById(R.id.videoStub);
        vlcLayout = findViewById(R.id.vlcPlayerLayout);
        webrtcLayout = findViewById(R.id.webrtcPlayerLayout);
        previewImage = findViewById(R.id.preview);
        bottomContainer = findViewById(R.id.loutVideoLoader);

        loadingProgressBar = findViewById(R.id.progressBarVideoLoading);
        archiveLayout = findViewById(R.id.loutVideoError);
        controlsLayout2 = findViewById(R.id.loutVideoButtons);
        errorText = findViewById(R.id.txtVideoMsg);
        durationView = findViewById(R.id.txtVideoLoadingMsg);
        timeText = findViewById(R.id.txtTime);
        timeText.setTypeface(TypefaceHelper.getMediumTypeface(this));


        final View.OnClickListener clickAlerts = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEvents();
            }
        };
        boolean canView = canViewEvents();

        alertsButton.setOnClickListener(clickAlerts);
        if (!canView) {
            alertsButton.setVisibility(View.GONE);
        }

        // player actions

        cameraSettings = new SnapshotIndicator(this);

        final View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleRefresh();
            }
        };
        snapshotButton.setOnClickListener(refreshListener);
        boolean canMakeSnapshot = canSnapshot();
        snapshotButton.setVisibility(canMakeSnapshot ? View.VISIBLE : View.GONE);
        // The snapshot button starts locked, and the action buttons start disabled.
        applyActionLock(snapshotButton, false, LockAction.KEEP_LOCK);
        setButtonsEnabled(false);

        final View.OnClickListener pttListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoorbellPtt();
            }

        };

        archiveButton.setOnClickListener(pttListener);
        // The PTT container starts visible; its button opens the doorbell PTT view.
        setPttVisibility(View.VISIBLE);

        backButton = findViewById(R.id.btnPlay);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpausing happens before message 1 is posted, and the pause button posts message
                // 2 without touching the paused flag.
                setPlayerPaused(false);
                messageHandler.sendEmptyMessage(1);
            }
        });

        pauseButton = findViewById(R.id.btnPause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(2);
            }
        });

        // The playback controls start disabled.
        setControlsEnabled(false, true);

        archiveHeaderLayout = findViewById(R.id.loutBtnMinimize);

        fullscreenButton = findViewById(R.id.btnFullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering fullscreen passes false as the first layout flag, and leaving it passes
                // true.
                applyFullscreen(true);
                getPlaybackController().setLayout(false, false);
            }
        });

        landscapeButton = findViewById(R.id.btnSmallscreen);
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFullscreen(false);
                getPlaybackController().setLayout(true, false);
            }
        });

        liveControls = findViewById(R.id.btnZoomIn);
        liveControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeline.scrollStep(true);
            }
        });

        archiveControls = findViewById(R.id.btnZoomOut);
        archiveControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeline.scrollStep(false);
            }
        });

        cloudRecordingDeniedText = findViewById(R.id.cloud_recording_denied);
        cloudRecordingDeniedText.setTypeface(TypefaceHelper.getMediumTypeface(this));

        connectCloudButton = findViewById(R.id.button_connect_to_cloud);
        connectCloudButton.setText(UiHelper.getDailyConnectText(this));
        connectCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RawAccessToken accessToken = networkSdk.getAccessToken();
                // The button press is tracked only when an access token exists. The promo screen
                // opens either way.
                if (accessToken != null) {
                    String action = "Player " + UiHelper.getDailyConnectTextInEnglish(PlayerController.this);
                    getStatusStore().trackEvent(
                            "Android",
                            "Connect cloud archive Button Pressed",
                            action,
                            accessToken.getOwnerId()
                    );
                }
                User user = getCameraFilter().getUserOrNull();
                if (user != null) {
                    user.getAccountType();
                }

                CloudArchivePromoController2.start(PlayerController.this);
            }
        });

        updateButtonHeight();
        actionsLayout = findViewById(R.id.loutBottomPanelWhiteStripe);
        controlsVisibility = ContextCompat.getColor(this, android.R.color.white);

        borderView = findViewById(R.id.timelineGrayLine);

        Bitmap arrow = UiHelper.drawableToBitmap(this, R.drawable.vector_timeline_arrow);
        Bitmap ico = UiHelper.drawableToBitmap(this, R.drawable.timeline_record);
        Bitmap disabled = UiHelper.drawableToBitmap(this, R.drawable.timeline_record_not_allowed);
        int timelineColor = ContextCompat.getColor(this, R.color.timeline_slider);
        int background = ContextCompat.getColor(this, android.R.color.white);
        int darkBack = ContextCompat.getColor(this, R.color.colorOverlayLight);
        int textColor = ContextCompat.getColor(this, R.color.colorHintText);
        int accentColor = ContextCompat.getColor(this, R.color.colorBorderOnWhite);
        int highlightColor = ContextCompat.getColor(this, R.color.timelineSelection);
        int minRectWidth = getResources().getDimensionPixelSize(R.dimen.timeline_min_line_width);
        // This is one minute: 1 * 1 * 60 * 1000 = 60000 ms.
        final long periodMs = 1 * 1 * 60 * 1000L;
        timeline = findViewById(R.id.timeline);
        archiveContainer = findViewById(R.id.timelineContainer);
        Gateway gateway = ServiceLocator.get(Gateway.class);
        timeline.setup(gateway, this, arrow, ico, disabled,
                timelineColor, background, darkBack, textColor, accentColor,
                highlightColor, minRectWidth, periodMs, 3,
                cameraId, cameraId2,
                null );
        timeline.setDelegate(new Timeline.Delegate() {
            @Override
            public void onRecordSelected(final ArchiveRecord2 record, int callerId, final long time, boolean fromUser) {
                LOG.debug("onArchiveRecordSelected time = " + new Date(time));
                setPlayArchive(false);
                if (fromUser) {
                    setPlayerPaused(false);
                }

                // For an unavailable record, the unavailable texts are filled in, any running
                // export task is cancelled, the player is stopped and message 9 is posted. The
                // timeline still moves to the selected time below.
                if (!record.isAvailable()) {
                    int message;
                    // server is dereferenced here for every unavailable record, public camera or
                    // not.
                    if (server.isOwner()) {
                        message = R.string.player_archive_playback_not_available_owner_message;
                    } else {
                        message = R.string.player_archive_playback_not_available_shared_message;
                    }
                    playbackUnavailableTitle.setText(R.string.player_archive_playback_not_available_title);
                    bitrateView.setText(message);
                    applyVideoSize();
                    if (archiveExportTask != null) {
                        archiveExportTask.cancel(true);
                    }
                    player.stop();
                    messageHandler.sendEmptyMessage(9);
                }
                // The speed spinner is refreshed on every selection, whether or not the record is
                // available.
                speedSpinner.refresh();

                setPlaybackTime(time);

                archiveBar.setVisibility(record.isAvailable() ? View.GONE : View.VISIBLE);
                // Moving from live to archive starts the playback controller only on the first
                // transition. Later selections while already in archive do not start it again.
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    setPlaybackMode(PlayerMode.MODE_ARCHIVE);
                    getPlaybackController().start();
                }
                // Both flags follow the record's availability, and a stream is requested below
                // only when the record is available.
                archiveAvailable = record.isAvailable();
                canStartStream = record.isAvailable();
                getPlaybackController().reset();
                onArchiveSeek();
                if (record.isAvailable()) {
                    LOG.debug("doRequestVideoStream 7");
                    requestVideoStream2();
                }
                // The scale is applied at the record's own time, not at the selected time passed
                // to this callback.
                getPlaybackController().setScale(timeline.getScaleFactor(), record.getTime());
            }

            @Override
            public void onRecordsError(boolean canceled, RecordsRequest.RequestError error) {
                // A null error means the records loaded. Message 1 then carries no text, while a
                // failure sends message 1 with the message string as obj.
                if (error == null) { // success
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(1);
                } else { // failure
                    String message = "";
                    // For today's archive or a cancelled request, an "updating" text is shown
                    // instead of the mapped network error.
                    if (timeline.isToday() || canceled) {
                        message = getString(R.string.vPlayer_txtArchiveUpdating);
                    } else {
                        // Code 403 maps to an access-denied error and 404 to not-found. Every
                        // other code becomes a generic error with the same message and details.
                        message = NetworkErrorMessage.getMessageForCalendar(
                                error.getCode() == 403
                                        ? new AccessDeniedError(error.getCode(), error.getMessage(), error.getDetails())
                                        : error.getCode() == 404
                                        ? new NotFoundError(error.getCode(), error.getMessage(), error.getDetails())
                                        : new GenericError(error.getCode(), error.getMessage(), error.getDetails()),
                                PlayerController.this);
                    }
                    Message msg = Message.obtain(PlayerController.this.archiveLoaderHandler, 1, message);
                    PlayerController.this.archiveLoaderHandler.sendMessage(msg);
                }
            }

            @Override
            public void onUserInteraction() {
                // Any user interaction with the timeline stops the playback controller.
                getPlaybackController().stop();
            }

            @Override
            public void onScaleChanged(double value, boolean fromUser) {
                LOG.debug("onScaleChanged value " + value);
                getPlaybackController().setScaleSource(fromUser ? "gesture" : "button");
            }

            @Override
            public void onNoRecordAt(final long time) {
                // This is read once, before the record is built, so the record's duration does not
                // grow while it is in use.
                final long now = System.currentTimeMillis();

                // a fresh timestamp (or the one requested for seeking) is played as archive
                if (!playArchive) {
                    // Archive playback is forced only when this callback reports exactly the
                    // timestamp that was requested for seeking. Once playArchive is true, it stays
                    // true here until something else clears it.
                    playArchive = pendingSeekTime != null && time == pendingSeekTime;
                }
                if (playArchive) {
                    // A timestamp inside the freshness window, or equal to the pending seek, is
                    // played as a synthetic archive record. Storing it in pendingSeekTime lets a
                    // repeated callback for the same time take this branch again.
                    if (isTimestampInWindow(time) || (pendingSeekTime != null && time == pendingSeekTime)) {
                        LOG.debug("forced to play very fresh archive");
                        pendingSeekTime = time;

                        onRecordSelected(new ArchiveRecord2() {
                            @Override
                            public Date getTime() {
                                return new Date(time);
                            }

                            @Override
                            public long getDuration() {
                                // The length of the synthetic record is the time elapsed since the
                                // timestamp, capped by MAX_FRESH_ARCHIVE_DURATION. For example, a
                                // timestamp 20000 ms before now gives 20000 unless the cap is
                                // smaller. Because now is captured once, every call returns the
                                // same value.
                                return Math.min(MAX_FRESH_ARCHIVE_DURATION, now - time);
                            }

                            @Override
                            public Boolean isAvailable() {
                                return Boolean.TRUE;
                            }

                            @Override
                            public String getLabel() {
                                return "";
                            }
                        }, Integer.MAX_VALUE, time, false);

                    } else { // for other occasions - redirect to live
                        // Any other missing timestamp abandons archive mode and goes back to the
                        // live stream.
                        setPlayArchive(false);
                        setPlaybackMode(PlayerMode.MODE_LIVE);
                        LOG.debug("doRequestVideoStream 8");
                        requestVideoStream2();
                    }
                }
            }

            @Override
            public void onDayShifted(int direction) {
                // Shifting the day refreshes the playback controller in either direction.
                getPlaybackController().refresh();
            }

            @Override
            public void onRecordsLoaded(boolean canceled, boolean haveRecords) {
                // Message 2 means records are present and message 3 means the day has none.
                if (haveRecords) {
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(2);
                } else {
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onMarkSet(long time) {
            }

            @Override
            public void onPositionChanged(int position) {
            }

            @Override
            public void onRecordsLoadingStarted(boolean first) {
                // arg1 is 1 for the first load of records and 0 otherwise.
                Message message = archiveLoaderHandler.obtainMessage(0, first ? 1 : 0, 0);
                archiveLoaderHandler.sendMessage(message);
            }

        });

        pttContainer = findViewById(R.id.ptt_container);
        infoPanel2 = findViewById(R.id.loutTimelineAndMinimizeButtonWrapper);
        findViewById(R.id.timelineLayout);
        videoContainer = findViewById(R.id.archive_export_frame);

        archiveLayout2 = findViewById(R.id.archive_wrapper);
        // The day is preselected only for a non-public camera opened in archive mode.
        if (!publicCamera && playArchive) {
            timeline.selectDay(currentPosition);
        }
        bottomPanel = findViewById(R.id.timelineOverlay);
        contentLayout = findViewById(R.id.loutTimelineAndMinimizeButtonLinear);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // the overlay takes the measured height of the timeline block once, then stops listening
                ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
                // The overlay copies the measured height of the timeline block. The listener
                // removes itself after the first global layout, so later size changes are not
                // copied.
                params.height = contentLayout.getMeasuredHeight();
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        controlsLayout3 = findViewById(R.id.loutTimelineAndMinimizeButton);
        timelineLayout = findViewById(R.id.loutTimeline);

        // When animations are disabled, the lock overlay is raised above the other views of a
        // non-public camera.
        if (!publicCamera && animationsDisabled) {
            lockLayout.bringToFront();
            LOG.debug("loutLock is brought to front (2)");
        }
        pttControls = findViewById(R.id.loutTopPanel);

        playerRoot = findViewById(R.id.loutPlayer);
        playerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });

        // Playback switching is reset to false once all views are bound.
        isPlaybackSwitching = false;

        archiveBar2 = findViewById(R.id.linearLayoutTime);
        LinearLayout zoomContainer = findViewById(R.id.loutZoomTimeline);

        speedSpinner = new ArchiveSpeedSpinnerController((Spinner) findViewById(R.id.spArchSpeed));
        speedSpinner.setListener(this);

        initLogoLayout();
        setupPtzLayout();

        if (!publicCamera) {
            // A non-public camera starts in archive or live mode according to playArchive. A
            // public camera keeps the initial live mode.
            setPlaybackMode((playArchive ? PlayerMode.MODE_ARCHIVE : PlayerMode.MODE_LIVE));
        }
        // animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // This loads the fade-out animation. When it ends in landscape, it hides the timeline
        // block and the white stripe, while in portrait both stay visible.
        fadeInAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeInAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    controlsLayout3.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                }
            }
        });

        // This loads the fade-in animation. The timeline block and stripe are made visible at its
        // start, so the fade can be seen, and the margins are recomputed.
        fadeOutAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                controlsLayout3.setVisibility(View.VISIBLE);
                actionsLayout.setVisibility(View.VISIBLE);
                updateLayoutMargins();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top panel is hidden at the end of the fade only in landscape. The margins
                // are recomputed in both orientations.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pttControls.setVisibility(View.GONE);
                }
                updateLayoutMargins();
            }
        });

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // With animations disabled, the fade-in raises the lock overlay instead of showing
                // the top panel.
                if (animationsDisabled) {
                    lockLayout.bringToFront();
                    LOG.debug("loutLock is brought to front (4)");
                } else {
                    pttControls.setVisibility(View.VISIBLE);
                    pttControls.bringToFront();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        // A phone layout opened in landscape starts in fullscreen, while tablet layouts keep the
        // normal layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isTabletLayout()) {
            setFullscreen(true);
        }
        // A public camera gets no archive label, date, timeline bar, top panel, settings or
        // show/hide buttons.
        if (publicCamera) {
            // hide archive label and date, timeline and top buttons
            archiveLabel.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            archiveDateLabel.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            pttControls.setVisibility(View.GONE);
            eventsButton.setVisibility(View.GONE);
            archiveModeButton.setVisibility(View.GONE);
            archiveButton2.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
        }
        // The timeline state is updated last, after every view, listener and the playback mode
        // have been set.
        updateTimelineState();
    }

}
