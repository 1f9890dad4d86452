/*
 * Plays one camera's video on Android, live or from the archive, through either a VLC-based player
 * or a WebRTC player. The screen also shows a day timeline of archive records and hosts the PTZ,
 * push-to-talk, quality, snapshot and archive-export controls. A start request goes through
 * requestVideoStream, which checks camera access, to requestVideoStream2, which starts a
 * PlayerOperationTask. That task stops the old player off the main thread, then fetches a stream
 * URL for the current mode and loads it through loadArchiveUrl. Player progress comes back as
 * integer states posted to messageHandler, whose switch drives the loader, the error panel, the
 * buttons and the retries. archiveLoaderHandler reports timeline loading, uiHandler2 handles
 * relayout, delayed hiding and refresh requests, and a Timer polls the camera roster so that
 * changes to online, paid or presence state reach playback.
 */
package com.zentarix.client.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.event.AnalyticsEvent;
import app.cache.CacheEntry;
import app.preview.PreviewListener;
import app.preview.PreviewManager;
import com.zentarix.client.utility.RefreshIntervalProvider;
import app.events.ui.SpacingItemDecoration;
import app.extensions.CameraActivityKt;
import app.livedata.LiveDataExtensionsKt;
import app.player.buttons.FeatureSnapHelper;
import app.text.TimeUtils;
import archive.ArchiveRecordsCache;
import bootstrap.CameraBootstrap;
import camera.CameraId;
import camera.referrer.CameraReferrer;
import camerasdk.CameraSdk;
import com.extcam.cameraviewer.R;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.model.AppSettings;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.model.NetworkErrorMessage;
import com.zentarix.client.model.cache.userdata.UserDataCache;
import com.zentarix.client.model.data.CloudInfoRepository;
import com.zentarix.client.model.data.ExportedArchiveRepository;
import com.zentarix.client.services.firebase.fcm.FcmUtils;
import com.zentarix.client.ui.AppRaterPrefs;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.CalendarController;
import com.zentarix.client.ui.CameraSettingsController;
import com.zentarix.client.ui.CloudArchivePromoController2;
import com.zentarix.client.ui.DialogHelper;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.MainActivity;
import com.zentarix.client.ui.PlayerLauncher;
import com.zentarix.client.ui.SoftwareUpdatesController;
import com.zentarix.client.ui.SplashActivity;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.VideoQualitySettings;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.ui.events.EventsStandaloneActivity;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.utility.kt.ObservableCall;
import com.zentarix.client.widget.ActionSheetDialog;
import com.zentarix.client.widget.MarkedItemAdapter;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.error.AccessDeniedError;
import com.zentarix.sdk.network.data.error.GenericError;
import com.zentarix.sdk.network.data.error.NetworkError;
import com.zentarix.sdk.network.data.error.NotFoundError;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.AutoValue;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraFeature;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.PtzFeature;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v4.camera.ServerInfo;
import com.zentarix.sdk.network.data.v4.camera.SoftwareVersionUpdateInfo;
import com.zentarix.sdk.network.data.v5.CameraFeatures;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.network.data.v5.ImageQuality;
import com.zentarix.sdk.network.data.v5.StreamingFormat;
import com.zentarix.sdk.network.data.v5.VideoUrl;
import com.zentarix.sdk.network.data.v5.auth.RawAccessToken;
import com.zentarix.sdk.network.networkcall.CallStatusListener;
import com.zentarix.sdk.network.networkcall.NetworkCall;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.network.service.v5.Api5Service;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.webrtc.WebrtcVideoLayout;
import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory;
import com.zentarix.sdk.ui.timeline.Timeline;
import deeplink.DeepLinkBuilder;
import gateway.ArchiveRecord2;
import gateway.ArchiveRequest;
import gateway.Gateway;
import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.text.StringsKt;
import locator.ServiceLocator;
import logging.Logger;
import network.NetworkReceiver;
import org.koin.java.KoinJavaComponent;
import panzoom.PanZoomController;
import panzoom.PanZoomListener;
import playback.ArchivePositionRequest;
import playback.VideoSurface;
import player.VideoLayout;
import player.VideoPlayer;
import player.analytics.PlayerAnalytics;
import secret.SecretKeeper;
import services.PlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Player screen: video surface, playback controls and stream requests.
 */
public class PlayerController extends BaseToolbarActivity
        implements OnSpeedChangedListener, FileSelector, VideoPlayer.CompleteListener,
        VideoPlayer.BufferingListener, VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener,
        VideoSurface.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    // Dispatches clicks on the player's feature buttons
    private class ButtonFeatureListener implements PlayerButtonAdapter.FeatureButtonClickListener {
        /**
         * Maps each bottom-bar feature to the action its top-bar button performs. Events opens the
         * event list, Snapshot goes through scheduleRefresh, PTT opens the push-to-talk panel and
         * PTZ toggles the PTZ panel. Any other feature is ignored. The adapter field in this class
         * is built with FeatureSelectionListener, which carries the same mapping.
         */
        @Override
        public void onFeatureClick(PlayerButtonAdapter.Feature feature) {
            switch (feature) {
                case Events:
                    PlayerController.this.openEvents();
                    break;
                case Snapshot:
                    // scheduleRefresh waits for permission request 113 to be granted and then
                    // calls subscribeExport. That has cameraSettings take a snapshot with this
                    // activity as the FileSelector, so the frame is written in accept(File).
                    PlayerController.this.scheduleRefresh();
                    break;
                case PTT:
                    PlayerController.this.showDoorbellPtt();
                    break;
                case PTZ:
                    PlayerController.this.toggleOverlay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A clip's start as an epoch time in ms and its length in ms. It is held in cameraSession.
     * onTimeChanged posts STATE_PLAYER_PAUSED once the shown time reaches getEndTime(), and while
     * a session is set, updateTalkButtons shows the replay/continue panel instead of the play
     * button. The -1 defaults are overwritten by the constructor.
     */
    static class TimeRange {
        public Long startTime = -1L;
        public Long duration = -1L;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        /**
         * Sum of the two boxed fields. Example: startTime 60000 and duration 15000 give 75000, so
         * any shown time from 75000 on ends the clip. Both values are unboxed, so a null passed to
         * the constructor makes this throw NullPointerException.
         */
        public long getEndTime() {
            return startTime + duration;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the activity. It carries pendingRestartTask, the position tick that updates the
     * time labels and checks live clock drift. Pausing, completion, new requests and onStop remove
     * that tick from it.
     */
    private Handler uiHandler = new Handler();


    private static final Logger LOG = ServiceLocator.get(Logger.class);
    private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);

    private static final long FIVE_MINUTES_MS = TimeUnit.MINUTES.toMillis(5);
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
    private TextView liveButton;
    /**
     * Timeline day index restored from saved state under DAY_INDEX. initViews hands it to the
     * timeline only when a private camera reopens with an archive start pending, so the same day
     * is shown again after recreation.
     */
    private int currentPosition;
    private TextView playbackUnavailableText;
    private PtzLayout ptzLayout;
    /**
     * Holds a color int, white as set by initViews and resetViews. updateHeaderBackground in
     * portrait and the non-fullscreen branch of setFullscreen paint actionsLayout with it.
     */
    private int controlsVisibility;
    /**
     * Set to true by onArchiveSeek once a time has been shown. refreshTimeText then sets
     * isFirstLayoutDone. initViews is where both flags go back to false.
     */
    private boolean isControlsLocked;
    private SnapshotIndicator snapshotIndicator;
    private boolean isFirstLayoutDone;
    private TextView playbackUnavailableTitle;
    private String cameraName;
    private LinearLayout bottomBarLayout;
    private ImageButton playButton;
    /**
     * Counts stream-loading attempts: each STATE_PLAYER_PROGRESS adds one. PLAY, SHOWS_VIDEO,
     * OFFLINE, ERR and an archive COMPLETED reset it to zero. In live mode COMPLETED reconnects
     * while the count is below 3 and posts ERR at 3. The PROGRESS branch also uses a zero count to
     * decide whether to redraw the loader text.
     */
    private int currentSpeedIndex;
    private VideoSurface videoSurface;
    private ImageButton pauseButton;
    private ConstraintLayout rootConstraintLayout;
    /**
     * The clip being played, or null for ordinary playback. It is set through showClipControls and
     * cleared by that panel's continue button. While it is set, reaching its end pauses the
     * player, and the pause shows the replay/continue panel instead of the play button.
     */
    TimeRange cameraSession;
    private PlayerAnalytics playerAnalytics;
    private ImageButton snapshotButton;
    private RelativeLayout lockLayout;
    private ExportedArchiveRepository exporter;
    private ImageButton fullscreenButton;
    private View activePlayerView;
    private PanZoomListener touchListener;
    private ImageButton landscapeButton;
    private ImageButton alertsButton;
    /**
     * Latest PlayerOperationTask started by runPlayerOperation. It is cancelled before a newer
     * task starts, when an unavailable record is selected and in onDestroy. The task clears this
     * field at the end of onPostExecute only if no newer task has replaced it.
     */
    PlayerOperationTask archiveExportTask;
    private ImageButton settingsButton;
    Animation shakeAnimation;
    private RecyclerView eventsList;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    Animation timelineFadeOut;
    private boolean activityResumed;
    private Timeline timeline;
    Animation timelineFadeIn;
    private boolean alertsMuted;
    private ViewGroup videoLoaderLayout;
    Animation slideAnimation;
    /**
     * Camera's offline-imitation state captured at launch. handleBackPress compares it, along with
     * cameraIsOnline, alertsMuted and eventClipsEnabled, with the camera's current state to decide
     * whether the camera list must be reopened.
     */
    private boolean imitatingOffline;
    private TextView videoLoadingText;
    private View archiveLayout2;
    private View overlayView;
    // video presets
    private List<androidx.core.util.Pair<Integer, String>> presetList;
    private View bottomPanel;
    private TextView timeText;
    /**
     * Access token read from the network SDK each time a load operation runs. checkAccessToken
     * compares it by reference with the SDK's current token to detect that the token object was
     * replaced.
     */
    private String accessToken;
    private TextView qualityButton;
    /**
     * Timer that runs PositionPollTask for roster polling. It is null when no polling is
     * scheduled, and scheduleRosterUpdates creates a new timer only in that case.
     */
    private Timer rosterTimer;
    private int presetIndex;
    private ImageButton pttButton;
    private ImageButton lessButton;
    /**
     * Set by playNextRecord when it finds a following record. It is cleared when no record follows
     * and when clearRosterPending stops polling.
     */
    private boolean isLoadingArchive;
    private View ptzButton;
    private ImageButton archiveExportButton;
    private View infoPanel;
    private IconButton connectCloudButton;
    private ViewGroup videoContainer;
    private ImageView previewImage;
    private View zoomInButton;
    private RelativeLayout overlayLayout;
    private View zoomOutButton;
    private ArchiveSpeedSpinnerController speedSpinner;
    private ViewGroup landscapeContainer;
    private ViewGroup playbackUnavailableLayout;
    private ViewGroup controlsContainer;
    private ProgressBar loadingProgressBar;
    private ViewGroup topContainer;
    private RelativeLayout pttControls;
    private View hidePtzLayout;
    private RelativeLayout controlsLayout2;
    private FrameLayout videoFrame;
    private LinearLayout actionsLayout;
    private ArchiveRecordsCache recordsCache;
    private LinearLayout timelineLayout;
    private SurfaceView surfaceView;
    private FrameLayout previewFrame;
    /**
     * Last state number handled by messageHandler, one of the STATE_PLAYER_* values.
     * isZoomEnabled, updatePtzState, isLiveStreamActive, setupQualityButton and the video-button
     * logic read it. messageHandler therefore stores it before running the per-state handling.
     */
    protected int archiveState;
    private WebrtcVideoLayout webrtcLayout;
    private RelativeLayout playerRoot;
    private VlcVideoLayout vlcLayout;
    private LinearLayout contentLayout;
    private VideoLayout videoLayout;
    private int screenOrientation;
    private VideoPlayer player;
    private View infoPanel2;
    private RelativeLayout videoErrorLayout;
    private boolean eventClipsEnabled;
    private volatile boolean streamStarted;
    /**
     * Random id made in onCreate and broadcast so that other player instances close.
     * otherPlayerReceiver ignores broadcasts that carry this same id, so the instance never closes
     * itself.
     */
    private String currentPlayerId;
    private ConstraintLayout controlsLayout;
    private Button configureNowButton;
    private TextView statusText;
    private boolean pttIsOverlay;
    private TextView messageText;
    private View dividerView;
    /**
     * Network SDK looked up once when the activity object is constructed. All stream URL, access
     * token and WebRTC URL requests of this screen go through it.
     */
    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    /**
     * Koin lazy: the WebRTC player factory is resolved only when setupPlayer first builds a WebRTC
     * player.
     */
    private final kotlin.Lazy<WebrtcVideoPlayerFactory> webrtcProvider = org.koin.java.KoinJavaComponent.inject(WebrtcVideoPlayerFactory.class);
    private kotlin.Lazy<PlayerService> playerServiceProvider = org.koin.java.KoinJavaComponent.inject(PlayerService.class);
    /**
     * Stream URL calls that may still deliver a result. They are cancelled when the export UI
     * opens, and also when the activity stops without background streaming; only the stop path
     * clears the list as well. Public-camera live requests and archive requests are not added
     * here.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<>(2);
    /**
     * Live or archive. It is changed through setPlaybackMode, which rebuilds the player when the
     * mode really changes. requestStreamUrl, the position tick, the title and most of the state
     * handling branch on it.
     */
    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    /**
     * Guards rosterScheduled, lastPollTime and the timer reschedule steps. These run both on the
     * main thread and on the roster Timer's thread.
     */
    private final Object rosterLock = new Object();
    private String serverId = "";
    private Integer retryCount = 0;
    private boolean firstLaunch = true;
    /**
     * Online state of the camera as playback sees it. It comes from the camera at launch and from
     * roster checks, is cleared by STATE_PLAYER_ERR, and is set again by any positive buffering
     * update in live mode. It is volatile because it is read and written from several callbacks.
     */
    private volatile boolean cameraIsOnline = true;
    /**
     * Paid state of the camera, taken at launch and updated by roster checks. Live starts, the
     * buffer-stall retry, resumePlayback and the OFFLINE branches all test it before starting
     * video.
     */
    private volatile boolean cameraPaid = true;
    private volatile boolean streamAllowed = true;
    /**
     * True while the current player is the WebRTC one. setupPlayer sets it. When it is set,
     * requestVideoStream2 skips the VLC ownership check and the load operation fetches a WebRTC
     * URL, and the title uses the optimized-live wording.
     */
    private boolean usesWebrtc = false;
    /**
     * Set when the screen should open on an archive time: the launch extra, restored state or a
     * fresh-archive seek. While it is set, requestVideoStream only shows progress and leaves the
     * start to the timeline callbacks, which clear it once they have chosen archive or live.
     */
    private boolean playArchive = false;
    private long lastFrameTime = 0L;
    private AtomicBoolean isReleasing = new AtomicBoolean(false);
    /**
     * Set just before the release operation on back press. isBackgroundStreamingAllowed then
     * returns false in the following onStop, so the player is not kept streaming in the background
     * after the user leaves.
     */
    private boolean backPressed = false;
    private long playbackStartTime = 0L;

    /**
     * Epoch time in ms of what is shown. It is written by setPlaybackTime, onTimeChanged, the
     * launch extra and restored state, saved under CURRENT_TIME, and used as the archive start by
     * the load operation.
     */
    private long currentTime = 0;
    /**
     * Time of a fresh-archive seek that had no record yet. When the timeline reports no record at
     * exactly this time again, onNoRecord plays it as archive even if it is outside the
     * five-minute window.
     */
    private Long pendingSeekTime = null;
    private Pair<Long, Long> exportRange = null;

    /**
     * Adapter of the bottom button bar. Its clicks reach FeatureSelectionListener, and
     * messageHandler, lockButtons and setButtonsEnabled switch its features on and off along with
     * the top buttons.
     */
    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(new FeatureSelectionListener());
    private Boolean hasPtz = null;
    private boolean fullscreen = false;
    private ActionSheetDialog actionSheet = null;
    /**
     * True once recordPlaybackResult has counted this load's outcome. The load operation sets it
     * back to false, so only the first PLAY or failure after each load changes the rating
     * counters.
     */
    private boolean anySuccess = false;
    /**
     * True while the fullscreen controls are hidden. setControlsVisible, setFullscreen, onTap and
     * the PTT paths keep it in step with the views. updateLayoutMargins drops the buttons' bottom
     * margin while it is set.
     */
    private boolean controlsHidden = false;
    private long successCount = 0L;
    private long errorCount = 0L;
    private boolean isSeeking = false;
    private boolean isZooming = false;
    private boolean timelineVisible = true;
    private long lastUpdateTime = 0L;
    /**
     * Guards the one-time write of firstFrameTime in the PLAY state.
     */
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
            LinearLayout archiveLoader = (LinearLayout) PlayerController.this.findViewById(R.id.loutArchLoader);
            TextView textArchRecords = (TextView) PlayerController.this.findViewById(R.id.txtArchRecordsMsg);
            TextView textArchLoading = (TextView) PlayerController.this.findViewById(R.id.txtArchLoadingMsg);
            switch (msg.what) {
                case 0:
                    archiveLoader.setVisibility(View.VISIBLE);
                    textArchRecords.setVisibility(View.GONE);
                    // arg1 is 1 when onRecordsLoading reported first as true. That case shows the
                    // updating text instead of an attempt count.
                    if (msg.arg1 > 0) {
                        textArchLoading.setText(getString(R.string.vPlayer_txtArchiveUpdating));
                    } else {
                        if (this.step == 0) {
                            textArchLoading.setText(getString(R.string.msgArchiveLoading));
                        } else {
                            String tmpString = getString(R.string.msgArchiveLoadingAttempt);
                            // step counts the loading messages before this one, so the third in a
                            // row, with step 2, shows attempt 3.
                            textArchLoading.setText(String.format(tmpString, step + 1));
                        }
                    }
                    step++;
                    break;
                // Records are loaded, so the timeline and zoom are enabled again. If the screen
                // opened on an archive time, the record under currentTime is selected, and the
                // timeline delegate starts it. If no record is there but the time is within the
                // last five minutes, that time until now becomes the clip.
                case 2: {
                    setControlsEnabled2(true, false);
                    step = 0;
                    archiveLoader.setVisibility(View.GONE);
                    textArchRecords.setVisibility(View.GONE);
                    if (playArchive) {
                        int idx = timeline.selectRecordAtTime(currentTime);
                        if (idx == -1) {
                            if (isTimestampInWindow(currentTime)) {
                                showClipControls(new TimeRange(currentTime, System.currentTimeMillis() - currentTime));
                            }
                        } else {
                            ArchiveRecord2 rec = timeline.getPlayingRecordAt(idx);
                            long startTime = rec.getStartDate().getTime();
                            // A clip already set with a different start means this selection did
                            // not come from it, so showClipControls(null) drops it. Otherwise the
                            // clip spans the whole selected record, for example a 120000 ms record
                            // starting at T gives T to T + 120000.
                            boolean defaultArchive = cameraSession != null && cameraSession.startTime != startTime;
                            showClipControls(defaultArchive ? null : new TimeRange(startTime, rec.getDuration()));
                        }
                        // Cleared so that later record loads do not repeat the selection.
                        setPlayArchive(false);
                    }
                    break;
                }
                case 1: {
                    setControlsEnabled2(true, false);
                    step = 0;
                    archiveLoader.setVisibility(View.GONE);
                    // obj holds the text from onRecordsLoadFailed. That callback posts 1 without
                    // obj when its error is null, and the generic archive text is shown in that
                    // case.
                    String arhMsg = (String) msg.obj;
                    if (arhMsg == null) {
                        arhMsg = getString(R.string.msgArchiveOther);
                    }
                    textArchRecords.setText(arhMsg);
                    textArchRecords.setVisibility(View.VISIBLE);
                    if (playArchive) {
                        setPlayArchive(false);
                        // On a failed archive request the player falls back to live video only
                        // when cameraIsOnline and cameraPaid are both true; otherwise message 6 goes
                        // to messageHandler instead.
                        if (!cameraIsOnline || !cameraPaid) {
                            PlayerController.this.messageHandler.sendEmptyMessage(STATE_PLAYER_OFFLINE);
                        } else {
                            setPlaybackMode(PlayerMode.MODE_LIVE);
                            LOG.log("doRequestVideoStream 14");
                            PlayerController.this.requestVideoStream();
                        }
                    }
                    break;
                }
                // The day has no records. A fresh archive time within the last five minutes is
                // handled like a load with records, so message 2 can build a clip from it.
                // Otherwise setControlsEnabled2 shows the no-records text and, if an archive start
                // was pending, falls back to live or offline.
                case 3:
                    if (playArchive && isTimestampInWindow(currentTime)) {
                        PlayerController.this.archiveLoaderHandler.sendEmptyMessage(2);
                    } else {
                        setControlsEnabled2(true, true);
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
     * Shared by the PTZ top button and the hide-PTZ strip, so both toggle the same panel through
     * toggleOverlay.
     */
    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerController.this.toggleOverlay();
        }
    };

    /**
     * States carried in messageHandler's msg.what. The numbers do not follow the flow: STOPPING is
     * 8 while OFFLINE is 6 and SHOWS_VIDEO is 7. MSG_BUFFERING_START and MSG_BUFFERING_END reuse 3
     * and 1, so buffering updates are handled as BUFFERING and PLAY.
     */
    private static final int STATE_PLAYER_PROGRESS = 0;
    private static final int STATE_PLAYER_PLAY = 1;
    private static final int STATE_PLAYER_PAUSED = 2;
    private static final int STATE_PLAYER_BUFFERING = 3;
    private static final int STATE_PLAYER_COMPLETED = 4;
    private static final int STATE_PLAYER_ERR = 5;
    /**
     * Posted by PlayerOperationTask before it stops the player. arg1 is 1 for a release and 0 for
     * a load, and only loads run the incomplete-fragment retry.
     */
    private static final int STATE_PLAYER_STOPPING = 8;
    private static final int STATE_PLAYER_OFFLINE = 6;
    private static final int STATE_PLAYER_SHOWS_VIDEO = 7;
    private static final int STATE_PLAYER_SAVE_TO_GALLERY = 9;
    /**
     * Pauses playback and opens the archive export range UI. It is posted by the export button,
     * and by onCreate when archiveRange is set.
     */
    private static final int STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI = 10;

    /**
     * Range for the export UI to open with. State 10 passes it to showArchiveExport and then
     * clears it.
     */
    private Pair<Long, Long> archiveRange = null;

    /**
     * Set while the player is buffering
     */
    private boolean buffering;

    /**
     * Time of the first PLAY state of this activity, written once under frameTimeLock.
     */
    private long firstFrameTime = 0l;

    /**
     * Whether a player object is set up. setupPlayer compares it with the requested state to skip
     * redundant rebuilds, and STATE_PLAYER_ERR makes the error panel invisible when it is false.
     */
    private AtomicBoolean playerEnabled = new AtomicBoolean(false);

    /**
     * True when the launch intent carried a public-camera referrer. Such cameras use accessChecker
     * instead of roster data and hide the archive, settings and most buttons.
     */
    private boolean publicCamera = false;

    /**
     * Parsed public-camera referrer, or null for a roster camera. The OFFLINE, ERR, title and
     * bootstrap paths read its error state, error text, URL, access token, timestamp and range.
     */
    private CameraReferrer accessChecker;

    /**
     * Set by onSurfaceLayoutChanged in portrait when the video is narrower than its frame. While
     * it is set and the screen is not fullscreen, most states paint the player area black.
     */
    private volatile boolean isPlaybackSwitching;
    /**
     * Records whether the video buttons are shown: showVideoButtons stores its final decision
     * here. onTap, resumeVideo and the PLAY branch read it to toggle or reapply the buttons.
     */
    private boolean autoHideEnabled = false;
    /**
     * Position tracker for the current archive stream, or null in live mode. The tick maps player
     * positions to archive time through it, and STOPPING asks it whether the fragment that just
     * played was incomplete.
     */
    private ArchivePositionRequest archivePositionRequest;

    /**
     * Central player state machine. For every state it first clears buffering, stores archiveState
     * and sets the snapshot, PTT and button enablement. It then runs the state's UI and retry
     * logic, and at the end updates PTZ availability and the video buttons.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            buffering = false;

            LOG.debug("msg.what = "+msg.what);

            archiveState = msg.what;

            // Local flag, separate from the isPlaying field: only PLAY, SHOWS_VIDEO and PAUSED
            // count as playing for the snapshot feature.
            boolean isPlaying = msg.what == STATE_PLAYER_PLAY || msg.what == STATE_PLAYER_SHOWS_VIDEO || msg.what == STATE_PLAYER_PAUSED;

            buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.Snapshot, isPlaying);
            applyActionLock(snapshotButton, isPlaying, LockAction.KEEP_LOCK);

            // PTT stays usable in every state except error, offline and stopping.
            buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.PTT, msg.what != STATE_PLAYER_ERR && msg.what != STATE_PLAYER_OFFLINE && msg.what != STATE_PLAYER_STOPPING);
            // Buttons are enabled only in PLAY or SHOWS_VIDEO and only when the player itself
            // reports playing. PAUSED disables them.
            setButtonsEnabled((isPlaying && msg.what != STATE_PLAYER_PAUSED) && (player != null && player.isPlaying()));

            boolean needImageVisible = msg.what == STATE_PLAYER_PLAY || msg.what == STATE_PLAYER_SHOWS_VIDEO ||
                    msg.what == STATE_PLAYER_PAUSED || msg.what == STATE_PLAYER_BUFFERING ||
                    msg.what == STATE_PLAYER_SAVE_TO_GALLERY || msg.what == STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI;

            hideOverlay(needImageVisible);

            // Every state except SHOWS_VIDEO removes the lock overlay. SHOWS_VIDEO leaves whatever
            // the previous state set.
            if (msg.what != STATE_PLAYER_SHOWS_VIDEO) {
                hideLockOverlay();
            }

            LOG.debug("BACKPRS_HUNT state: " + msg.what);

            switch (msg.what) {

                case STATE_PLAYER_PROGRESS:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_PROGRESS");

                    // The loader text and visibility are set only on the first attempt of a
                    // series. Retries keep what is already shown.
                    if (currentSpeedIndex == 0) {
                        if (!fullscreen && isPlaybackSwitching) {
                            setBlackBackground();
                        }

                        // An offline camera in live mode does not get the loader here. The retry
                        // loop below decides between more attempts and OFFLINE.
                        if (cameraIsOnline || PlayerMode.MODE_ARCHIVE == playbackMode) {
                            setProgressVisibility(View.VISIBLE, View.VISIBLE);
                            videoErrorLayout.setVisibility(View.GONE);
                        }

                        videoLoadingText.setText(getString(R.string.vPlayer_txtVideoLoading));
                    }

                    // Counts loading attempts, not speed. Live mode with cameraIsOnline off re-posts
                    // PROGRESS every 500 ms. The first message takes the count from 0 to 1 and the
                    // third from 2 to 3. The third then resets it and posts OFFLINE, so OFFLINE
                    // arrives about 1.5 s after the first PROGRESS. If cameraPaid is false, the
                    // first message already goes to OFFLINE.
                    currentSpeedIndex++;
                    LOG.debug(String.format("Video stream loading, attempt:%d failed", currentSpeedIndex));

                    // Play and pause are disabled while loading, but the pause button is not
                    // hidden.
                    setControlsEnabled(false, false);

                    if (playbackMode == PlayerMode.MODE_LIVE && !cameraIsOnline) {
                        if (currentSpeedIndex < 3 && cameraPaid) {
                            LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - recursive, delayed");
                            messageHandler.sendEmptyMessageDelayed(STATE_PLAYER_PROGRESS, 500);
                        } else {
                            currentSpeedIndex = 0;
                            messageHandler.sendEmptyMessageDelayed(STATE_PLAYER_OFFLINE, 500);
                        }
                    }

                    isLoading = false;
                    break;
                // Video is playing. This counts a success for the rating stats, resets the attempt
                // counter and swaps the stub surface for the player view. It also clears the
                // preview still and resumes playback.
                case STATE_PLAYER_PLAY:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_PLAY");

                    recordPlaybackResult(true);
                    currentSpeedIndex = 0;
                    showPlaceholderView();

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }
                    LOG.debug("preview - null - STATE_PLAYER_PLAY");
                    // The preview bitmap and its background are cleared so the still image does
                    // not cover the decoded frames.
                    previewImage.setImageBitmap(null);
                    AppUtils.setBackground(previewImage, null);

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    videoErrorLayout.setVisibility(View.GONE);

                    setControlsEnabled(true, false);

                    // resumePlayback either plays the loaded stream and starts the position tick,
                    // or requests a new stream when the old one is marked stale.
                    resumePlayback();

                    synchronized (frameTimeLock) {
                        if (firstFrameTime == 0) {
                            // register the time
                            firstFrameTime = System.currentTimeMillis();
                        }
                    }

                    isLoading = false;
                    isVisible = true;

                    // In live mode, stopTalking asks a resumed push-to-talk fragment to start PTT.
                    if (playbackMode == PlayerMode.MODE_LIVE) {
                        stopTalking();
                    }
                    break;
                // isLoading is set to true, so getVideoButtonsState returns true for this state
                // and the video buttons stay shown while paused.
                case STATE_PLAYER_PAUSED:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_PAUSED");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    videoErrorLayout.setVisibility(View.GONE);
                    setControlsEnabled(true, false);

                    pausePlayer();

                    isLoading = true;
                    break;
                // PlayerOperationTask is about to stop the player. startTalking cancels any PTT
                // call in progress, and the wait text is shown on the loader.
                case STATE_PLAYER_STOPPING:
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_STOPPING");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    videoLoadingText.setText(getString(R.string.vProgress_txtWaitNote));

                    if (cameraIsOnline) {
                        setProgressVisibility(View.VISIBLE, View.VISIBLE);
                        videoErrorLayout.setVisibility(View.GONE);
                    }

                    // Only for loads (arg1 0): if the archive fragment that just ended was
                    // incomplete, the stream is requested again. isVisible acts as a one-shot
                    // guard. It is cleared before the retry and set again only by PLAY, so at most
                    // one retry runs per successful start.
                    if (msg.arg1 <= 0 && archivePositionRequest != null && archivePositionRequest.isIncomplete(currentTime)) {
                        // incomplete archive fragment has been detected
                        LOG.debug("incomplete fragment detected");
                        if (isVisible) {
                            LOG.debug("incomplete fragment do retry");
                            isVisible = false;
                            LOG.debug("doRequestVideoStream 2-3");
                            // requestVideoStream can itself reach requestVideoStream2. When both
                            // calls start an operation, runPlayerOperation cancels the first task
                            // before the second one runs.
                            requestVideoStream();
                            LOG.debug("doRequestVideoStream 20");
                            requestVideoStream2();
                        }
                    }
                    isLoading = false;
                    LOG.debug("BACKPRS_HUNT STATE_PLAYER_STOPPING");
                    break;
                case STATE_PLAYER_BUFFERING:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_BUFFERING");

                    // Set back to true after the clear at the top of the handler, so a later
                    // buffering update does not post START again.
                    buffering = true;

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    videoLoadingText.setText(getString(R.string.vPlayer_txtVideoBuffering));

                    if (cameraIsOnline) {
                        setProgressVisibility(View.VISIBLE, View.VISIBLE);
                        videoErrorLayout.setVisibility(View.GONE);
                    }

                    isLoading = false;
                    break;
                // The stream ended. Archive playback moves on to the next record. Live playback
                // reconnects while fewer than three attempts have started since the last PLAY: a
                // stream that ends before playing three times goes PROGRESS 1, 2, 3 and then ERR.
                case STATE_PLAYER_COMPLETED:
                    LOG.debug("STATE_PLAYER_COMPLETED");

                    // Stops the position tick so the time does not run on past the ended stream.
                    uiHandler.removeCallbacks(pendingRestartTask);

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    videoErrorLayout.setVisibility(View.GONE);

                    setControlsEnabled(false, true);
                    // The counter is reset because the next record is a new load.
                    if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                        currentSpeedIndex = 0;
                        playNextRecord();
                    } else if( playbackMode == PlayerMode.MODE_LIVE) {
                        // && binds tighter than ||. A public camera reconnects only while the
                        // referrer check has no error. A private one reconnects only when
                        // cameraIsOnline and cameraPaid are both set.
                        if (publicCamera && !accessChecker.hasError() ||
                                (!publicCamera && cameraIsOnline && cameraPaid)) {

                            // Each request's PROGRESS state raised currentSpeedIndex, so it counts
                            // the live reconnects since the last PLAY.
                            if(currentSpeedIndex < 3) {
                                LOG.debug(String.format("Live video completed; reconnect, attempts = %d", currentSpeedIndex));
                                LOG.debug("doRequestVideoStream 16");
                                requestVideoStream2();
                            } else {
                                LOG.debug(String.format("Live video completed; max attempts reached (%d), so show error", currentSpeedIndex));
                                messageHandler.sendEmptyMessage(STATE_PLAYER_ERR);
                            }
                        } else {
                            messageHandler.sendEmptyMessage(STATE_PLAYER_OFFLINE);
                        }
                    }
                    isLoading = false;

                    break;
                // The camera cannot play now. The text depends on the camera kind, the network
                // connection, cameraIsOnline and cameraPaid. The calendar button is offered only
                // when live viewing is forbidden and archive viewing is allowed.
                case STATE_PLAYER_OFFLINE:
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_OFFLINE");

                    currentSpeedIndex = 0;

                    if (!fullscreen) {
                        showPlayerBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    videoErrorLayout.setVisibility(View.VISIBLE);
                    boolean showActionButton = false;
                    // A public camera whose referrer check failed shows that error, followed by
                    // the referrer URL when error text exists.
                    if (publicCamera && accessChecker.hasError()) {
                        String message = getString(R.string.errIncorrectPublicCameraReferrer);
                        if (accessChecker.error != null) {
                            message += " " + accessChecker.error + " " + accessChecker.url;
                        }
                        errorText.setText(message);
                        if (accessChecker != null && accessChecker.accessToken != null) {
                            LOG.debug("BTSTRP failed, " + accessChecker.error);
                        }
                    } else if (!publicCamera && NetworkReceiver.isConnected()) {
                        // Without cameraIsOnline, shows a status or 403 message. With cameraIsOnline on an
                        // unpaid camera, shows the lock. Otherwise only the failed result is
                        // recorded.
                        if (cameraIsOnline || cameraPaid) {
                            if (!cameraIsOnline) {
                                // Without live permission, the 403 text and the calendar button
                                // are shown. With it, the camera status text is built.
                                showActionButton = !canViewLive();
                                if (showActionButton) {
                                    errorText.setText(R.string.msgLive403);
                                } else {
                                    String durationText = AppUtils.buildCameraStatusText(camera, getCameraMapHolder(), PlayerController.this, false);
                                    if (durationText.length() > 0) {
                                        // A connected or offline-imitating camera gets the status
                                        // text formatted with the duration. Any other camera gets
                                        // the disconnected description.
                                        errorText.setText(camera.isConnected() || camera.isImitatingOffline()
                                                ? getString(R.string.msgCameraStatus, durationText)
                                                : getString(R.string.vSettings_txtMonitorStatusDescriptionDisconnected));
                                    } else {
                                        // no camera status text available
                                        errorText.setText(R.string.vPlayer_txtVideoLoading);
                                    }
                                }
                            } else if (!cameraPaid) {
                                // An unpaid camera that is online keeps the loader without its
                                // progress bar, and the lock overlay covers the player.
                                setProgressVisibility(View.VISIBLE, View.GONE);
                                videoErrorLayout.setVisibility(View.GONE);
                                LOG.debug("STATE_PLAYER_OFFLINE - NOT PAID");
                                showLock();
                            } else {
                                recordPlaybackResult(false);
                            }
                        } else {
                            errorText.setText(getString(R.string.errMsgNotPaid));
                            showLock();
                        }
                    } else {
                        // Reached by a private camera without network, and by a public camera
                        // whose referrer has no error.
                        errorText.setText(getString(R.string.errNoInternetDefault));
                    }

                    // Shown only when the 403 branch set showActionButton and archive viewing is
                    // allowed. The button opens the calendar.
                    actionButton.setVisibility(showActionButton && canViewArchive() ? View.VISIBLE : View.GONE);

                    setControlsEnabled(false, true);
                    isLoading = false;

                    LOG.debug("STATE_PLAYER_OFFLINE - error: " + errorText.getText());

                    break;
                // Playback failed. This records a failure once per load and resets the attempt
                // counter. It shows msg.obj as error text when given, the generic video error
                // otherwise, or the 403 text without live permission.
                case STATE_PLAYER_ERR: {
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_ERR");

                    // Clearing cameraIsOnline changes later handling. In live mode, PROGRESS enters
                    // the 500 ms retry loop. COMPLETED on a private camera goes to OFFLINE instead
                    // of reconnecting.
                    cameraIsOnline = false;

                    recordPlaybackResult(false);

                    currentSpeedIndex = 0;

                    if (!fullscreen) {
                        showPlayerBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    videoErrorLayout.setVisibility(View.VISIBLE);

                    // With no player set up, the error panel is made INVISIBLE, which keeps its
                    // layout space.
                    if (playerEnabled.get()) {
                        boolean canViewLive = canViewLive();
                        if (canViewLive) {
                            String errorCode = (String) msg.obj;
                            errorText.setText(errorCode == null ? getString(R.string.msgVideoError) : errorCode);
                        } else {
                            errorText.setText(R.string.msgLive403);
                        }
                        // Same calendar-button rule as OFFLINE: only without live permission and
                        // with archive permission.
                        actionButton.setVisibility(!canViewLive && canViewArchive() ? View.VISIBLE : View.GONE);
                    } else {
                        videoErrorLayout.setVisibility(View.INVISIBLE);
                    }

                    setControlsEnabled(false, true);

                    isLoading = false;

                    break;
                }

                // Posted 200 ms after onSurfaceReady. It clears the player view's background so
                // frames show and resets the attempt counter.
                case STATE_PLAYER_SHOWS_VIDEO:
                    LOG.debug("STATE_PLAYER_SHOWS_VIDEO");

                    currentSpeedIndex = 0;
                    activePlayerView.setBackground(null);
                    break;
                // Used when an unavailable archive record is selected. It shows the preview still
                // with the loader and hides both play and pause. It then pauses the player and
                // stops the tick, and isLoading makes getVideoButtonsState force the buttons
                // visible.
                case STATE_PLAYER_SAVE_TO_GALLERY:

                    updateTitle();

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }
                    setProgressVisibility(View.VISIBLE, View.GONE);

                    loadPreview(true, true);

                    videoErrorLayout.setVisibility(View.GONE);

                    pauseButton.setVisibility(View.GONE);

                    playButton.setVisibility(View.GONE);
                    player.pause();
                    setPlayerPaused(true);
                    uiHandler.removeCallbacks(pendingRestartTask);
                    isLoading = true;
                    break;
                // Pauses and opens the export range UI. Pending PROGRESS retries and URL calls are
                // cancelled, so a late result cannot start playback behind the UI. archiveRange
                // and playArchive are cleared afterwards.
                case STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI:
                    LOG.debug("STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.GONE);
                    videoErrorLayout.setVisibility(View.GONE);

                    playButton.setVisibility(View.VISIBLE);

                    pausePlayer();

                    messageHandler.removeMessages(STATE_PLAYER_PROGRESS);

                    showArchiveExport(archiveRange);

                    for (NetworkCall<?> call : pendingCalls) {
                        call.cancel();
                    }
                    archiveRange = null;
                    playArchive = false;

                    break;
                default:
                    break;
            }
            LOG.debug("State changed: "+archiveState);
            updatePtzState();

            // null means the state does not force the buttons either way. Only PLAY then changes
            // them.
            Boolean showButtons = getVideoButtonsState(archiveState);
            if (showButtons == null) {
                if(archiveState == STATE_PLAYER_PLAY) {
                    // firstStateReported starts true, so the first PLAY of the activity passes
                    // false and keeps the buttons hidden. Later PLAY states show them when
                    // auto-hide was active.
                    boolean canShowPlaceholder = !firstStateReported;

                    // In fullscreen, PLAY shows the whole control set again unless the user had
                    // hidden it.
                    if (fullscreen) {
                        if(!controlsHidden) {
                            setControlsVisible(true, false);
                        }
                    } else if (autoHideEnabled) {
                        showVideoButtons(canShowPlaceholder, false);
                    }

                    firstStateReported = false;
                }
            } else {
                showVideoButtons(showButtons, false);
            }
        }
    };

    /**
     * Baseline of elapsed time minus played time, taken by the first drift check after
     * resetTimers. The value 0 means it has not been measured yet.
     */
    private long clockDelayMillis = 0;

    /**
     * Tick count of pendingRestartTask. In live mode every 25th tick runs the sample log and the
     * drift check.
     */
    private long lastProgressTime = 0;

    /**
     * Time of the last reload caused by drift, used to allow at most one such reload per 25 s.
     */
    private long lastReloadTimeMillis = 0;

    /**
     * Saved quality mode: 0 low, 1 normal, 2 high, 3 automatic. setupQualityButton also uses this
     * object as its lock.
     */
    private AtomicInteger qualityMode = new AtomicInteger(3);
    /**
     * Level actually requested from the server, 0 to 2. It is derived from qualityMode by
     * selectVideoQuality at start and set from the quality dialog later.
     */
    private AtomicInteger currentQuality = new AtomicInteger(2);

    /**
     * Start of the current sample window for logSampleRate. resumePlayback resets it, together
     * with lastPlayedTotal.
     */
    private long lastSampleTimeMillis = 0;
    private long lastPlayedTotal = 0;
    /**
     * Set when roster polling is wanted. The roster listener refreshes lastPollTime and
     * reschedules only while it is set.
     */
    private boolean rosterScheduled;
    private ViewGroup pttContainer;
    private View contentView;
    private FrameLayout controlsLayout3;
    private int backgroundColor;
    private LinearLayout archiveBar2;
    private boolean forceReload;
    /**
     * Camera id in the roster, 0 until loadCameraFromIntent or the public-camera setup fills it.
     * It is part of the preference keys, the preview cache key and the events and calendar extras.
     */
    private Integer cameraId = 0;
    /**
     * True when the server lists SPEED_UP_PLAYBACK. Without it, archive speeds above 1 are refused
     * and the live drift check does not reload.
     */
    private boolean archiveReady = false;
    /**
     * Time of the last stream request, set by resetTimers. The drift check measures elapsed time
     * from it.
     */
    private long lastActionTime = 0;
    /**
     * Wall-clock start of the current stream. setPlaybackTime writes it together with currentTime,
     * and the tick adds the player position to it.
     */
    private long archiveStartTime = 0;
    private Pair<Long, Long> highlightedRange = null;
    /**
     * When true, resumePlayback requests a new stream instead of playing the old one. It is set by
     * a live pause, by a speed change and by refresh message 3, and requestVideoStream2 clears it.
     */
    private boolean isSnapshotVisible = false;
    /**
     * Time the last roster arrived. scheduleRosterUpdate uses it to delay the next poll.
     */
    private long lastPollTime = 0;
    /**
     * Starts true, so the first updateControlVisibility call hides the extra top buttons.
     * showLiveControls and updateControlVisibility flip it, and each returns early when it already
     * has the value that method would set.
     */
    private boolean moreControlsShown = true;
    /**
     * Position tick. It reads the player position, turns it into wall-clock time, updates the
     * labels and the timeline cursor, and reposts itself every 500 / speed ms. In live mode it
     * checks clock drift every 25 ticks. resumePlayback posts it.
     */
    private Runnable pendingRestartTask = new Runnable() {

        @Override
        public void run() {
            // Long.MIN_VALUE marks that there is no player. The time update is then skipped, but
            // the tick keeps running.
            long position = Long.MIN_VALUE;
            if (player != null) {
                position = player.getPosition();
            }

            if (isLiveMode()) {
                lastProgressTime++;
                // At 500 ms per tick this is about every 12.5 s of live playback.
                if (lastProgressTime % 25 == 0) {
                    logSampleRate(position);
                    if (!isClockInSync(position)) {
                        long nowTime = System.currentTimeMillis();
                        // Drift reloads are limited to one per 25 s. A drift found sooner is only
                        // logged, and the tick continues.
                        if (nowTime - lastReloadTimeMillis > 25 * 1000) {
                            lastReloadTimeMillis = nowTime;
                            forceReload = true;
                            try {
                                LOG.debug("doRequestVideoStream 17");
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
                            // Returns without reposting, so ticking stops until the next PLAY
                            // state runs resumePlayback.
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
                    // In live mode archiveStartTime is the load time, because the load operation
                    // sets it to the current clock. A position of 30000 ms after a load at
                    // 10:00:00 therefore shows 10:00:30.
                    curTime = archiveStartTime + position;
                } else {
                    Long archiveTime = null;
                    if (archivePositionRequest != null) {
                        // Archive mode: the position request maps the player position to archive
                        // time when it can.
                        archiveTime = archivePositionRequest.positionFor(position);
                    }
                    if (archiveTime != null) {
                        curTime = archiveTime;
                    } else {
                        // Fallback: the position is scaled by the selected speed value. Start T
                        // with position 10 s at speed 4 gives T + 40 s.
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
            // The tick speeds up with playback: 500 ms at speed 1, 250 ms at speed 2, 125 ms at
            // speed 4.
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
            // Elapsed wall time since the request minus played time grows when playback falls
            // behind. Example: the baseline is 2000 ms, and later elapsed 60000 with position
            // 51000 gives 9000, which is above 2000 + 6000, so drift is reported. A delay above 18
            // s is drift whatever the baseline.
            long elapsedMs = System.currentTimeMillis() - lastActionTime;
            if (clockDelayMillis == 0) {
                clockDelayMillis = elapsedMs - position;
                LOG.debug("Played: " + position + ", elapsed: " + elapsedMs + ", delay: " + clockDelayMillis);
                return true;
            }
            long delayMillis = elapsedMs - position;
            LOG.debug("Played: " + position + ", elapsed: " + elapsedMs + ", delay: " + delayMillis);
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
            // Q is elapsed time over played time since the previous sample. 12500 ms of wall time
            // for 12000 ms of video gives about 1.04, and values above 1 mean playback runs slower
            // than real time. With nothing played, Q stays 0. The window then restarts from now.
            long elapsed = System.currentTimeMillis() - lastSampleTimeMillis;
            long played = position - lastPlayedTotal;
            double q = 0;
            if (played > 0) {
                q = (double) elapsed / played;
            }
            lastSampleTimeMillis = System.currentTimeMillis();
            lastPlayedTotal = position;
            LOG.debug("elapsed = " + elapsed + ", played = " + played + ", Q = " + q);
        }
    };
    /**
     * Set by onNewIntent for a new camera intent. While it is set, the next roster check requests
     * a stream and onStart restarts roster polling at once. checkCameraInRoster clears it.
     */
    private volatile boolean destroyed = false;
    /**
     * Day index saved in onPause. Integer.MAX_VALUE means none, and onStart consumes and resets
     * it.
     */
    private int lastTimelinePosition = Integer.MAX_VALUE;
    /**
     * Timeline day index on which the archive speed was last raised above 1, or Integer.MAX_VALUE.
     * onSpeedChanged logs a speed reset when the speed returns to 1 on a different day.
     */
    private int pendingVisibilityMode = Integer.MAX_VALUE;
    /**
     * Main-thread messages: 0 relays out the video frame, 1 hides the controls, 2 unlocks the
     * orientation, 3 requests a fresh stream, 4 hides the controls for PTT and 5 updates the PTT
     * layout. onCreate also publishes it as mainHandler, and sendRefreshMessage posts message 3
     * through that.
     */
    private Handler uiHandler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sizes videoFrame to its parent. After that layout pass it resets the video
                // layout, then hides and reshows PTZ and the overlay if they are visible, so they
                // take the new bounds.
                case 0: // surface size
                    LOG.debug("relayoutPlayerElements <- SURFACE_SIZE");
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
                            if (videoLayout == null) {
                                return;
                            }
                            LOG.debug("VideoLayout - reset & relayoutSurface");
                            videoLayout.resetFrame();
                            videoLayout.updateLayout();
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
                // In landscape everything is hidden, but only in fullscreen. In portrait only the
                // video buttons are hidden. Queued duplicates are removed so that one hide runs.
                case 1: // hide fullscreen controls
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (fullscreen) {
                            setControlsVisible(false, false);
                        }
                    } else {

                        showVideoButtons(false, false);
                    }
                    uiHandler2.removeMessages(1);
                    break;
                case 2: // unlock orientation
                    AppUtils.ScreenOrientationLock.unlockOrientation(PlayerController.this);
                    break;
                // Makes the next PLAY request a new stream and requests one now. Quality changes
                // and token changes arrive here through sendRefreshMessage.
                case 3: // show snapshot
                    isSnapshotVisible = true;
                    if (archiveReady) {
                        LOG.debug("doRequestVideoStream 31");
                    }
                    requestVideoStream2();
                    break;
                case 4: // hide controls for push-to-talk
                    hideControlsForPtt(true);
                    uiHandler2.removeMessages(4);
                    break;
                // Duplicates are removed first, so one layout update covers a burst of requests.
                case 5: // update push-to-talk layout
                    uiHandler2.removeMessages(5);
                    updatePttLayout();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether this screen muted the sound. onResume unmutes it, and resumePlayback reapplies the
     * mute after play().
     */
    private boolean isMuted = false;
    /**
     * The server is a doorbell. It is set in onPostResume and passed to the PTT fragment as
     * KEEP_PTT_SOUND.
     */
    private boolean doorbellMode = false;
    /**
     * Prevents setBackgroundNotification from posting the notification twice.
     */
    private boolean notificationShown = false;
    /**
     * Shutdown hook that cancels the background notification if the process exits. It is removed
     * when the notification is cancelled.
     */
    private Thread shutdownHook;
    /**
     * Result of a roster poll. On success, lastPollTime is refreshed while polling is wanted, and
     * the camera is checked against the new roster. scheduleRosterUpdates returns early while
     * rosterTimer exists, so this reschedule only acts after the timer has been cancelled.
     */
    private CallStatusListener<List<Server>> rosterListener = new CallStatusListener<List<Server>>() {

        @Override
        public void onChanged(NetworkCall<List<Server>> call, CallStatusListener.CallStatus status, List<Server> value,
                NetworkError error) {
            if (status == CallStatusListener.CallStatus.SUCCEEDED) {
                synchronized (rosterLock) {
                    if (rosterScheduled) {
                        LOG.debug("A new roster has arrived!");
                        lastPollTime = System.currentTimeMillis();
                        scheduleRosterUpdates(getRefreshIntervalProvider().getRefreshInterval());
                    }
                }
                checkCameraInRoster();
            } else if (status == CallStatusListener.CallStatus.FAILED && error.getHttpCode() >= 500) {
                LOG.warning(String.format("Roster update returned HTTP error: %d",
                        Integer.valueOf(error.getHttpCode())));
            }
        }
    };
    /**
     * Each new player instance broadcasts its id when it is created, and any id other than this
     * one closes this screen, so one player plays at a time. This instance's own broadcast fails
     * the id comparison and is ignored.
     */
    private final BroadcastReceiver otherPlayerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getStringExtra("message");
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
        // Example: an interval of 60000 ms with the last roster 20000 ms ago gives a first poll
        // after 40000 ms. No earlier roster (lastPollTime 0), or one older than the interval,
        // polls at once.
        long intervalMillis = getRefreshIntervalProvider().getRefreshInterval();
        synchronized (rosterLock) {
            rosterScheduled = true;
            long nowTime = System.currentTimeMillis();
            long elapsedMillis = nowTime - lastPollTime;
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
        // The player is stopped and VLC ownership released before leaving. requestVideoStream2
        // then refuses VLC loads until onStart or onResume take ownership again.
        if (player != null) {
            LOG.debug("VideoLayout-- - startEvents");
            player.stop();
            ZentarixVlcPlayerSdk.get().releaseOwner(this);
        }
        playerAnalytics.logPlayerEvents();
        startActivity(EventsStandaloneActivity.Companion.createIntent(this, serverId , cameraId));
    }

    /**
     * Opens PTZ controls
     */
    private void showPtz() {
        // Resets the pan-zoom listener to zoom 0 and pan 0,0, and shows the help message only the
        // first time. The PTZ panel is sized before it becomes visible, and the video buttons are
        // hidden.
        ptzLayout.hideProgress();
        touchListener.zoom(0);
        touchListener.pan(0, 0);
        UserDataCache userDataCache = getUserDataCache();
        if (!userDataCache.isPtzHelpShowed()) {
            DialogHelper.showMessage(this, R.string.vPlayer_ptzHelpMessage);
            userDataCache.setPtzHelpShowed(true);
        }
        updatePtzBounds();
        ptzLayout.setVisibility(View.VISIBLE);
        showVideoButtons(false, false);
        // In fullscreen the timeline block fades out, the top panel stays visible, and the bottom
        // bar is swapped for the hide-PTZ strip.
        if (fullscreen) {
            uiHandler2.removeMessages(1);
            if (controlsLayout3.getVisibility() == View.VISIBLE) {
                controlsLayout3.startAnimation(timelineFadeOut);
            }
            pttControls.clearAnimation();
            if (pttControls.getVisibility() != View.VISIBLE) {
                pttControls.setVisibility(View.VISIBLE);
            }
            bottomBarLayout.setVisibility(View.GONE);
            hidePtzLayout.setVisibility(View.VISIBLE);
        }
        LOG.debug("PTZ shown");
    }

    /**
     * Shows the timeline block for cameras whose archive may be viewed: zoom buttons, white
     * header, border, bar and date drawing. The top bar stays hidden while the export range UI is
     * open.
     */
    private void showTimelineControls() {
        LOG.debug(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.VISIBLE);
        // icon panel
        zoomOutButton.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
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
        timeline.requestLayout();
        timeline.setIsDrawingDate(true);
        timeline.invalidate();
    }

    /**
     * Decides between a public camera, when a referrer is found, and a roster camera. It returns
     * false when nothing usable was supplied, and onCreate then finishes the screen.
     */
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

            // With an ssid query parameter, a server with id "foo" and camera 0 are built from the
            // referrer, and no camera context is set.
            if (ssid != null) {
                camera = new Camera(0, info.cameraName, info.width, info.height);
                server = new Server("foo", Collections.singletonList(camera));
                LOG.debug("ssid: " + ssid);
                return true;
            }

            // Otherwise the referrer's stream key selects the camera context, and a one-camera
            // server is built from the referrer's name and size.
            CameraId key = info.toStreamKey();
            getCameraContextProvider().setCamera(key.getServerId(), key.getCameraId());

            camera = new Camera(key.getCameraId(), info.cameraName, info.width, info.height);
            server = new Server(key.getServerId(), Collections.singletonList(camera));
            String errorMessage = "success";
            if (accessChecker.hasError()) {
                errorMessage = accessChecker.error;
            }
            // Logs the public URL with "success" or the referrer's error text.
            getAnalytics().logEvent("Player.PublicCameraUrl", accessChecker.url, errorMessage);
            return true;
        } else {
            publicCamera = false;
            // Roster camera: any earlier clip is cleared. A non-zero "time" extra opens the
            // archive at that time by setting playArchive, and the timeline callbacks then start
            // it.
            showClipControls(null);
            long time = in.getLongExtra("time", 0);
            LOG.debug("BTSTRP play archive? " + time);
            if (time != 0) {
                currentTime = time;
                in.getLongExtra("range", 0);
                setPlayArchive(true);
            }
            if (in.hasExtra("highlighted_range")) {
                // Optional range to highlight, read as a serialized Pair.
                highlightedRange = (Pair<Long, Long>) in.getSerializableExtra("highlighted_range");
            }
            // Loads the server and camera from the camera context. Its result decides whether the
            // launch data is valid.
            return loadCameraFromIntent();
        }
    }

    private void showLiveControls() {
        // moreControlsShown doubles as a run-once guard: after the first pass it is true and later
        // calls return early. Public cameras never show these controls.
        if (moreControlsShown || publicCamera) {
            return;
        }
        moreControlsShown = true;
        controlsView.setVisibility(View.GONE);
        // Only owners get the small-screen button in this expanded state.
        landscapeButton.setVisibility(!publicCamera && server.isOwner() ? View.VISIBLE : View.GONE);
        setSnapshotVisibility(View.VISIBLE);
        alertsButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        // The overlap check waits 20 ms so that the newly shown buttons have their positions.
        uiHandler2.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideOverlappingTime();
            }
        }, 20);
        playerAnalytics.logLandTopPanelExpanded();

    }

    /**
     * Archive playback reached the end of a stream. It looks 3 s ahead for a record and, when that
     * is still the current one, uses the next index. The next record starts only if it is
     * available and on the same calendar day as the current time. With no record ahead, the time
     * is reset to 0.
     */
    private void playNextRecord() {
        LOG.debug("playNextRecord");
        if (playbackMode == PlayerMode.MODE_ARCHIVE) {
            long searchTime = currentTime + 3000L;
            int newIdx = timeline.findPlayingRecordIndex(searchTime);
            if (newIdx != -1) {
                int currentIdx = timeline.findPlayingRecordIndex(currentTime);
                if (currentIdx == newIdx) {
                    // The same index means the 3 s step stayed inside the record that just ended.
                    newIdx += 1;
                    LOG.debug("newIdx and currentIdx are same");
                }
                ArchiveRecord2 rec = timeline.getPlayingRecordAt(newIdx);
                // getPlayingRecordAt returning null, as after the last record, ends the method.
                if (rec == null) {
                    return;
                }
                isLoadingArchive = true;
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(currentTime);
                int day = c1.get(Calendar.DAY_OF_MONTH);
                c1.setTime(rec.getStartDate());
                if (rec.isAvailable() && day == c1.get(Calendar.DAY_OF_MONTH)) {
                    setPlaybackTime(rec.getStartDate().getTime());
                    LOG.debug("doRequestVideoStream 10");
                    requestVideoStream2();
                }
            } else {
                isLoadingArchive = false;
                setPlaybackTime(0);
            }
        }
    }

    /**
     * Opens push-to-talk when the camera supports it and it is not open yet, after permission
     * request 110 is granted. The doorbell extra is removed so that onPostResume does not open it
     * a second time.
     */
    private void showDoorbellPtt() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (canUsePushToTalk() && !isPttShown()) {
                    PlayerController.this.getIntent().removeExtra("kFromDoorbell");
                    PlayerController.this.setPendingPermissionRequest(PermissionRequester.fromRequestCode(110));
                    getPendingPermissionRequest().checkAndRequest(PlayerController.this, new Runnable() {

                        @Override
                        public void run() {
                            // Checked again because the permission result can arrive after the
                            // panel was already opened.
                            if (findPttFragment() != null) {
                                return;
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            String tag = PushToTalkFragment.class.getName();
                            Bundle args = new Bundle();
                            args.putBoolean("KEEP_PTT_SOUND", doorbellMode);
                            fm.beginTransaction()
                                    .replace(R.id.ptt_container, Fragment.instantiate(PlayerController.this, tag, args), tag)
                                    .commit();
                            // Runs the transaction now so that findPttFragment sees the fragment
                            // in the layout updates that follow.
                            fm.executePendingTransactions();
                            pttContainer.setVisibility(View.VISIBLE);
                            setPttVisible(true);
                            // The top buttons are locked while PTT is open. hideControls unlocks
                            // them when the panel closes.
                            lockButtons(true);
                            uiHandler2.removeMessages(4);
                            uiHandler2.removeMessages(1);
                            animateVideoContainer(false);
                            controlsHidden = true;
                            setViewVisibleAnimated(controlsLayout2, false);
                            setViewVisibleAnimated(pttButton, false);
                            autoHideEnabled = false;
                            notifyControlsUpdate();
                            playerAnalytics.logPttPressed();
                        }
                    });
                }
            }
        });
    }

    private PushToTalkFragment findPttFragment() {
        return (PushToTalkFragment) getSupportFragmentManager().findFragmentById(R.id.ptt_container);
    }

    /**
     * Archive playback gets a new ArchivePositionRequest with the current speed and this activity
     * as listener, so onArchivePosition receives positions. Live clears it. The listener is set on
     * the player before the URL is loaded.
     */
    private void loadArchiveUrl(String url) {
        if (isLiveMode()) {
            archivePositionRequest = null;
        } else {
            archivePositionRequest = new ArchivePositionRequest(speedSpinner.getSelectedPosition(), this);
            LOG.debug("onArchivePosition start new request, initialSpeed: " + speedSpinner.getSelectedPosition());
        }
        player.setFragmentListener(archivePositionRequest);

        player.load(url);
        playerAnalytics.logScreenView(getPlaybackModeName());
        playerAnalytics.logPlayerLoad();
    }

    /**
     * Flag 0 clears the fullscreen flags that hideSystemUi set.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    static public void showSystemUi(Activity a) {
        a.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    private void showWhenLocked() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Pauses the player, stops the tick and shows the play button or the clip panel. A live pause
     * marks the stream stale, so resuming requests a new stream. IllegalStateException from the
     * player is ignored.
     */
    private void pausePlayer() {
        try {
            pauseButton.setVisibility(View.GONE);
            updateTalkButtons(true);
            if (player != null) {
                LOG.debug("VideoLayout-- - playerPause - pause()");
                player.pause();
                setPlayerPaused(true);
                uiHandler.removeCallbacks(pendingRestartTask);
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    isSnapshotVisible = true;
                }
                playerAnalytics.logPlayerPaused();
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

    /**
     * Builds the automatic row: its level comes from selectVideoQuality(3), and its caption names
     * that level inside the auto caption, for example high on Wi-Fi when the device cap allows
     * level 2.
     */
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
        // A level outside 0 to 2 leaves the plain auto caption.
        if (qualityCaption == null || StringsKt.isBlank(qualityCaption)) {
            caption = getString(R.string.video_quality_auto);
        } else {
            caption = getString(R.string.video_quality_auto_w_param, qualityCaption);
        }
        return new androidx.core.util.Pair<>(quality, caption);
    }


    private static Handler mainHandler2;
    /**
     * Five minutes, the default length of a new export range.
     */
    private static final long DEFAULT_EXPORT_RANGE_MS = 5 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * Guards reads and writes of the camera and server fields, which roster updates and new
     * intents may replace.
     */
    private final Object cameraLock = new Object();
    private int surfaceWidth;
    private int surfaceHeight;


    private RecyclerView bottomButtonBar;

    private boolean serverIsOnline = true;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);

    private boolean animationsDisabled = false;

    /**
     * Gates stream starts. It is false while an unavailable record is selected and after onStop
     * kept the stream running in the background. onStart, live mode and an available record set it
     * back to true.
     */
    private boolean canStartStream = true;

    /**
     * Whether the selected archive record is playable. Archive requests and loads are skipped
     * while it is false, and live mode clears it.
     */
    protected boolean archiveAvailable = false;
    
    /**
     * Shows pause and restarts the sampling window. It then either plays the loaded stream,
     * reapplying mute and starting the position tick, or, when the stream is stale, requests a new
     * one if the camera is paid.
     */
    private void resumePlayback() {
        try {
            pauseButton.setVisibility(View.VISIBLE);
            updateTalkButtons(false);

            if (player != null) {
                lastSampleTimeMillis = System.currentTimeMillis();
                lastPlayedTotal = 0L;

                if (!isSnapshotVisible) {
                    if (canStartStream) {
                        LOG.debug("calling player start");
                        LOG.debug("VideoLayout-- - playerResume - play()");

                        player.play();
                        if (isMuted) {
                            LOG.debug("soundMute(true) in playerResume");
                            setSoundMuted(true);
                        }
                    }
                    // The tick is posted even when canStartStream held back play(), so the labels
                    // keep following the player.
                    uiHandler.post(pendingRestartTask);
                } else if (cameraPaid) {
                    LOG.debug("doRequestVideoStream 9");
                    requestVideoStream2();
                }
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Animates the top panel only when its visibility differs from the target. shakeAnimation is a
     * fade-in whose start shows and raises the panel, or raises the lock overlay while animations
     * are disabled. hideAnimation hides the panel in landscape when it ends.
     */
    private void animateVideoContainer(boolean visible) {
        if (((pttControls.getVisibility() == View.VISIBLE) != visible) && !animationsDisabled) {
            pttControls.startAnimation(visible ? shakeAnimation : hideAnimation);
        }
    }

    /**
     * Disabling with clearProgress also hides pause and shows the play button or the clip panel.
     */
    private void setControlsEnabled(boolean enabled, boolean clearProgress) {
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        if (!enabled && clearProgress) {
            pauseButton.setVisibility(View.GONE);
            updateTalkButtons(true);
        }
    }

    /**
     * Runs after each roster. A camera missing from the roster clears the active camera and
     * finishes the screen. Otherwise the server and camera states are read on the UI thread, and
     * onCameraStateChanged runs only if one of them differs from what playback holds.
     */
    private void checkCameraInRoster() {
        LOG.debug(null);

        if (!getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
            LOG.warn("our camera was not found in roster");
            getCameraContextProvider().setActiveCamera(null);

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
                    // These locals shadow the fields, so the comparison below reads the paid field
                    // through PlayerController.this.
                    boolean cameraPaid = true;

                    synchronized (cameraLock) {
                        SoftwareVersionUpdateInfo update_info = serverInfo.getSoftwareVersionUpdateInfo();
                        String update = update_info != null ?  update_info.getUpdate() : null;
                        serverUpgradable = update != null && !update.isEmpty();
                        serverOnline = serverInfo.isOnline();

                        cameraOnline = camera.isOnline();
                        cameraPaid = camera.isPaid();
                    }

                    if (serverUpgradable != server.isUpdateAvailable() ||
                            serverOnline != serverIsOnline ||
                            cameraOnline != cameraIsOnline ||
                            cameraPaid != PlayerController.this.cameraPaid) {
                        onCameraStateChanged(serverUpgradable, serverOnline, cameraOnline, cameraPaid);
                    }

                    updateTimelineState();
                }
            });
        }

        // After onNewIntent, the first roster check also requests a stream and then clears the
        // flag.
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

    /**
     * Hides the stub SurfaceView and shows the active player's view.
     */
    private void showPlaceholderView() {
        LOG.debug(null);
        if (surfaceView.isShown()) {
            surfaceView.setVisibility(View.GONE);
        }

        if (!activePlayerView.isShown()) {
            activePlayerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out the PTT panel for the current mode. In fullscreen it is full height and transparent
     * with a bottom padding; otherwise it has a fixed height and its color. It is also moved into
     * the landscape or portrait container. Nothing happens without a PTT fragment.
     */
    private void updatePttLayout() {
        PushToTalkFragment fragment = findPttFragment();
        if (fragment == null) {
            return;
        }

        pttContainer.setClickable(true);
        if (fullscreen) {
            if (actionsLayout.getVisibility() == View.VISIBLE) {
                actionsLayout.setVisibility(View.GONE);
            }
            pttContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            pttContainer.setBackgroundColor(Color.TRANSPARENT);
            pttContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.ptt_landscape_bottom_padding));
        } else {
            pttContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.ptt_fragment_height);
            pttContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.ptt_overlay_ptt, getTheme()));
            pttContainer.setPadding(0, 0, 0, 0);
        }

        moveControlsToContainer(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        fragment.requestLayoutUpdate();
        updateLayoutMargins();
    }

    /**
     * Shows or hides the video buttons over the player. Showing needs a playing player or a set
     * isPlaying field, which holds the value last passed to setPlayerPaused. A show also closes
     * PTZ and schedules the 5 s auto-hide when the buttons were hidden. States listed in
     * getVideoButtonsState override the request, unless force is given while loading.
     */
    private void showVideoButtons(boolean show, boolean force) {
        LOG.debug("showVideoButtons: " + show + (force ? " F" : ""));
        if (show) {
            if (player == null || (!player.isPlaying() && !isPlaying.get())) {
                LOG.debug("not playing, won't show video buttons");
                return;
            }
        }

        if (show) {
            hidePtz();
        }

        if (show && !autoHideEnabled) {
            scheduleHideControls(false);
        }

        // Example: during BUFFERING the forced value is false, so a tap cannot show the buttons.
        // While PAUSED, isLoading makes it true, so the buttons stay up.
        Boolean forceState = getVideoButtonsState(archiveState);
        if (forceState != null) {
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

    /**
     * Returns the uiHandler2 of the most recently created player, or null before any onCreate.
     */
    public static Handler getSharedHandler() {
        return mainHandler;
    }

    private void notifyControlsUpdate() {
        uiHandler2.sendEmptyMessage(5);
    }

    /**
     * Leaves the screen. If the camera's online, offline-imitation, alert-mute or event-clip state
     * differs from launch, or the intent asks for it, the camera list activity is restarted with
     * CLEAR_TOP so it shows the new state. Calls while the activity is already finishing are
     * ignored.
     */
    private void handleBackPress() {
        if (!isFinishing()) {
            LOG.debug("BACKPRS_HUNT done! go back, not finishing !!!");
            stopStreamSession();

            Boolean newEventClips = CameraMapKt.getEventClipsState(camera, getCameraFilter().getUserOrNull());

            if (getIntent().getBooleanExtra("kCanShowCamerasOnFinish", true)) {
                boolean isOnlineDiff = !publicCamera && (camera.isOnline() != cameraIsOnline || camera.isImitatingOffline() != imitatingOffline || camera.isAlertsMuted() != alertsMuted || getIntent().getBooleanExtra("kForceShowCamerasList", false));
                boolean isClipsDiff = newEventClips != null && newEventClips != eventClipsEnabled;
                if (isOnlineDiff || isClipsDiff) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            finish();
        } else {
            LOG.debug("BACKPRS_HUNT done! go back, ignored :(");
        }
    }

    /**
     * In landscape the top panel's height is passed so that the PTZ panel can allow for it; in
     * portrait 0 is passed.
     */
    private void updatePtzBounds() {
        if (null == videoLayout) {
            return;
        }

        int pttHeight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                pttControls.getMeasuredHeight() : 0;
        Point scaled = videoLayout.getBounds();
        ptzLayout.setLayoutSize(scaled.x, scaled.y, pttHeight);
    }

    /**
     * Replaces any pending hide: after 5 s normally, or at once when immediate is set.
     */
    private void scheduleHideControls(boolean immediate) {
        uiHandler2.removeMessages(1);
        uiHandler2.sendEmptyMessageDelayed(1, immediate ? 0L : 5000L);
    }

    /**
     * Pushes the stored frame and surface sizes into the video layout when all four are known and
     * the layout does not fix its own size. It then reruns the overlay layout, which ignores zero
     * sizes.
     */
    private void applyVideoSizes() {
        LOG.debug(null);
        if (videoLayout != null && !videoLayout.hasFixedSizes() && frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug("VideoLayout - setSizes, frame: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
            videoLayout.setSurfaceSize(frameWidth, frameHeight, surfaceWidth, surfaceHeight);
            LOG.debug(String.format("Views preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        } else {
            LOG.debug(String.format("Unable preset sizes: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
        }
        LOG.debug("VideoLayout - onSurfaceLayoutChanged: " + frameWidth + "x" + frameHeight + "; surface: " + surfaceWidth + "x" + surfaceHeight);
        onSurfaceLayoutChanged(videoLayout, frameWidth, frameHeight, surfaceWidth, surfaceHeight);
    }

    /**
     * Entry point for starting video from lifecycle and roster events. A public camera with an
     * access token runs the bootstrap first. Archive mode without a playable record does nothing.
     * A pending archive start only shows progress and waits for the timeline.
     */
    private void requestVideoStream() {
        if (!playArchive) {
            // && binds tighter than ||. A public camera needs only an error-free access checker,
            // while a private camera needs both cameraIsOnline and cameraPaid.
            if (publicCamera && !accessChecker.hasError() || !publicCamera && cameraIsOnline && cameraPaid) {
                // An access token in the referrer means access must be bootstrapped first; on
                // success the player is relaunched for that camera.
                if (accessChecker != null && accessChecker.accessToken != null) {
                    LOG.debug("BTSTRP camera, show progress");
                    LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - bootstrap");
                    messageHandler.sendEmptyMessage(STATE_PLAYER_PROGRESS);

                    startBootstrap();
                } else {
                    if (PlayerMode.MODE_ARCHIVE == playbackMode && !archiveAvailable)
                        return;
                    LOG.debug("doRequestVideoStream 2");
                    requestVideoStream2();
                }
            } else {
                // camera is offline or not paid
                messageHandler.sendEmptyMessage(STATE_PLAYER_OFFLINE);
            }
        } else {
            LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - startAfterResume - mPlayArchive=true");
            messageHandler.sendEmptyMessage(STATE_PLAYER_PROGRESS);
        }
    }

    private void setBlackBackground() {
        LOG.debug(null);
        playerRoot.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
        infoPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
    }

    /**
     * A view that has a parent cannot be added to another group, so it is detached first.
     */
    private void moveControlsToContainer(boolean landscape) {
        ViewParent parent = pttContainer.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(pttContainer);
        }
        if (landscape) {
            landscapeContainer.addView(pttContainer);
        } else {
            pttContainerPortrait.addView(pttContainer);
        }
    }

    /**
     * Returns false in the loading, error, offline, buffering, stopping and completed states.
     * Otherwise it returns true while isLoading is set, as after PAUSED and SAVE_TO_GALLERY, and
     * null to let the caller decide.
     */
    private Boolean getVideoButtonsState(int archiveState) {
        // in these states the video buttons stay hidden
        switch (archiveState) {
            case STATE_PLAYER_PROGRESS:
            case STATE_PLAYER_ERR:
            case STATE_PLAYER_OFFLINE:
            case STATE_PLAYER_BUFFERING:
            case STATE_PLAYER_STOPPING:
            case STATE_PLAYER_COMPLETED:
                return false;
        }

        if (isLoading) {
            return true;
        } else {
            return null;
        }
    }

    /**
     * Starts the URL request for the current mode at the current quality level. Private live
     * cameras use the v5 call and keep it for cancellation, and public cameras use the public v4
     * call. Archive asks for a span from archiveStartTime of one hour per speed step, at most 32
     * hours, cut at 23:59:59 of the start day.
     */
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
                pendingCalls.add(call);
                LOG.debug("archive-update, open live");
            }
        } else {
            Date startDate = new Date(archiveStartTime);
            // Example: a 10:00 start at speed 1 asks until 11:00. A 22:30 start at speed 4 would
            // reach 02:30 and is cut to 23:59:59 of the same day.
            long expectedEndTime = archiveStartTime + Math.min(speedSpinner.getSelectedPosition(), 32) * DateUtils.HOUR_IN_MILLIS;
            Calendar currentDateEnd = Calendar.getInstance();
            currentDateEnd.setTime(startDate);
            // Only year through second are set, so the end time keeps the milliseconds of the
            // start time.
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
    
    /**
     * Toggles the export range UI. If it is open, it is removed and the normal layout restored;
     * otherwise it is added in place of the video. A missing camera model is handled as if the UI
     * were open, so the call closes rather than opens it. The orientation is fixed while the UI is
     * open and follows the sensor after.
     */
    private void showArchiveExport(Pair<Long, Long> range) {
        ViewGroup container;
        boolean isVisible = isExportDialogShown();

        applyFullscreen(false);

        com.zentarix.sdk.network.data.v5.Camera cameraModel = getDefaultCameraContext().getCameraFeed().getLiveData().getValue();
        if (cameraModel == null) {
            LOG.warn("Camera is null, this sould not happen");
            isVisible = true;
        }

        ((RelativeLayout.LayoutParams) infoPanel2.getLayoutParams()).addRule(RelativeLayout.ABOVE, (container = isVisible ? bottomButtonBar : videoContainer).getId());
        bottomButtonBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        controlsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        timelineLayout.getLayoutParams().height = (int) getResources().getDimension(isVisible ? R.dimen.timeline_height : R.dimen.timeline_height_small);
        archiveContainer.getLayoutParams().height = (int) getResources().getDimension(isVisible ? R.dimen.timeline_ruler_height : R.dimen.timeline_height_small);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        if (isVisible) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_archive_export_tag");
            if (fragment != null) {
                transaction.remove(fragment);
            }
            timeline.setVisibleRange(0L, 0L);
            timeline.setNeedToDrawUnAvailableRecords(true);
            fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            if (null == range) {
                // Default range. In live mode it is the five minutes before the end of the last
                // record, or before now when there are no records. In archive mode it is five
                // minutes centred on currentTime, ending no later than now. Example: currentTime
                // 12:00:00 gives 11:57:30 to 12:02:30 when now is later.
                ArchiveRecord2 lastRecord = timeline.getLastRecord();
                long preferredStartTime, preferredEndTime;
                if (PlayerMode.MODE_LIVE == playbackMode) {
                    if (null == lastRecord) {
                        preferredEndTime = Calendar.getInstance().getTimeInMillis();
                    } else {
                        preferredEndTime = lastRecord.getStartDate().getTime() + lastRecord.getDuration();
                    }

                    preferredStartTime = preferredEndTime - DEFAULT_EXPORT_RANGE_MS;
                } else {
                    preferredStartTime = currentTime - DEFAULT_EXPORT_RANGE_MS / 2L;
                    preferredEndTime = Math.min(currentTime + DEFAULT_EXPORT_RANGE_MS / 2L, Calendar.getInstance().getTimeInMillis());
                }

                range = new Pair<>(Long.valueOf(preferredStartTime), Long.valueOf(preferredEndTime));
            }

            transaction.add(container.getId(), ArchiveExportRangeFragment.newInstance(range.getFirst(), range.getSecond(), getDefaultCameraContext().getCameraId(),
                    CameraServices.getArchiveExportDuration(cameraModel)),
                    "fragment_archive_export_tag"
            );
            
            // The timeline shows the range at once, before the fragment reports any change.
            onRangeChanged(range.getFirst(), range.getSecond());
            timeline.setNeedToDrawUnAvailableRecords(false);
            fullscreenButton.setVisibility(View.GONE);
        }
        transaction.commit();

        videoContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        updateTitle();
        updateControlsVisibility();
        setStatusBarColorRes(isVisible ? R.color.primaryDark : R.color.events_filtered_toolbar_dark);
        setActionBarColorRes(isVisible ? R.color.primary : R.color.events_filtered_toolbar_dark);
        setActionBarCustomView(isVisible ? R.drawable.vector_arrow_back : R.drawable.vector_close);
        invalidateOptionsMenu();

        if (isVisible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * Posts refresh message 3 to the shared handler, which requests a new stream. Any throwable,
     * such as the one from a null handler before onCreate, is printed and ignored.
     */
    private void sendRefreshMessage() {
        try {
            Handler handler = getSharedHandler();
            handler.sendMessage(handler.obtainMessage(3));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between live and archive. The player is rebuilt only when the mode changes: archive
     * uses the VLC player, and live follows the WebRTC setting. The live button, speed spinner and
     * label follow the mode. Live clears any clip and allows streaming again, while archive closes
     * PTZ.
     */
    private void setPlaybackMode(PlayerMode mode) {
        LOG.debug("switchMode: " + mode);

        final boolean useWebrtcPlayer = AppSettings.getUseWebrtcPlayer(this);
        if (playbackMode != mode) {
            // Called before playbackMode changes; setupPlayer itself skips the rebuild when engine
            // and state already match.
            setupPlayer(PlayerMode.MODE_ARCHIVE == mode ? false : useWebrtcPlayer, true);
            playbackMode = mode;
        }
        final boolean isLive = PlayerMode.MODE_LIVE == mode;
        if (PlayerMode.MODE_ARCHIVE == mode) {
            liveButton.setVisibility(View.VISIBLE);
            speedSpinner.getSpinner().setVisibility(View.VISIBLE);
            archiveLabel.setVisibility(View.VISIBLE);
        } else {
            liveButton.setVisibility(View.GONE);
            speedSpinner.getSpinner().setVisibility(View.GONE);
            archiveLabel.setVisibility(View.GONE);
        }

        updateSnapshotVisibility();

        setPttVisibility(View.VISIBLE);

        if (isLive) {
            showClipControls(null);
            archiveAvailable = false;
            canStartStream = true;
        } else {
            hidePtz();
        }

        setControlsEnabled(true, false);

        updatePtzState();
        if (PlayerMode.MODE_LIVE == playbackMode) {
            playbackUnavailableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Immersive sticky fullscreen. onResume and onWindowFocusChanged reapply it while fullscreen,
     * because the system can clear these flags.
     */
    @SuppressLint("NewApi")
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Called for each new stream request. The drift baseline is cleared so the next check measures
     * a new one, the tick count restarts, and elapsed time is counted from now.
     */
    private void resetTimers() {
        clockDelayMillis = 0L;
        lastProgressTime = 0L;
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Takes a snapshot once permission request 113 is granted.
     */
    private void scheduleRefresh() {
        PlayerController controller = this;
        runWhenPermitted(113, () -> controller.subscribeExport());
    }
    private boolean serverOnline;
    private volatile boolean isAudioAllowed = true;
    private volatile boolean bufferReady = false; // indicates if there is enough data to start playback
    private boolean isZoomed = false;
    private ViewGroup archiveWrapper;
    private ArchiveRecordsCache exportController;

    /**
     * Hides the timeline for screens without archive: the zoom buttons, archive wrapper and bar go
     * away, and date drawing and the timeline's updater stop. The player area is then laid out
     * again.
     */
    private void resetViews() {
        LOG.log(null);
        findViewById(R.id.separatorZoomInZoomOut).setVisibility(View.GONE);
        zoomOutButton.setVisibility(View.GONE);
        zoomInButton.setVisibility(View.GONE);
        controlsVisibility = ContextCompat.getColor(this, android.R.color.white);
        updateHeaderBackground();
        borderView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBorderOnWhite));

        timeline.requestLayout();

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

    /**
     * Cancels and purges the timer, then drops it so that scheduleRosterUpdates can start a new
     * one.
     */
    private void cancelRosterTimer() {
        if (rosterTimer != null) {
            rosterTimer.cancel();
            rosterTimer.purge();
            rosterTimer = null;
            LOG.log("Roster updates cancelled.");
        }
    }

    /**
     * Opens the PTZ panel, logging it, or closes it when it is visible.
     */
    private void toggleOverlay() {
        if (ptzLayout.getVisibility() == View.VISIBLE)
            hidePtz();
        else {
            playerAnalytics.logPtzOpened();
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
        // The background-sound setting is stored per camera name.
        boolean backgroundSound = getUserDataCache().getCamerasLocalCache().isBackgroundSoundEnabled(camera.getName());

        boolean live = playbackMode != com.zentarix.client.ui.player.PlayerMode.MODE_ARCHIVE;

        boolean isAllowed = backgroundSound && !backPressed && live;
        LOG.log("StreamingInBackground allowed: " + backgroundSound +
                ", back pressed: " + backPressed + ", live: " + live);
        return isAllowed;
    }

    /**
     * Sets the shown time and the stream start together, so the next stream starts at the position
     * shown.
     */
    private void setPlaybackTime(long time) {
        currentTime = archiveStartTime = time;
    }

    /**
     * Reports one of three fixed status labels for the current mode: remote archive or local
     * archive, only while an archive record is available, or live.
     */
    private void updateVideoQualityInfo() {
        String statusName = "";
        switch (playbackMode) {
            case MODE_ARCHIVE: {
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

    /**
     * Counts how often this camera was opened, keyed as serverId_cameraId in the usageCounters
     * preferences. Example: key a1_5 goes from 4 to 5.
     */
    private void incrementUsageCounter() {
        String key = serverId + "_" + cameraId;
        SharedPreferences.Editor editor = getSharedPreferences("usageCounters", Context.MODE_PRIVATE).edit();
        editor.putInt(key, 1 + getSharedPreferences("usageCounters", Context.MODE_PRIVATE).getInt(key , 0));
        editor.apply();
    }

    /**
     * check every 100 msec if buffer is not empty in the first 15 seconds
     */
    private void watchForBufferStall() {
        // Starts a watcher thread that checks bufferReady every 100 ms for at most 150 checks,
        // that is 15 s. If no buffering update reports data in that time, it requests the stream
        // again on the UI thread, provided the camera is paid. An interrupted sleep only shortens
        // the wait.
        bufferReady = false;

        Thread watchBuffer = new Thread(new Runnable() {
            @Override
            public void run() {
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

    /**
     * Opens the settings screen for the current camera under cameraLock and logs it.
     */
    private void openCameraSettings() {
        synchronized (cameraLock) {
            CameraSettingsController.openCameraSettings(this,
                            getDefaultCameraContext().getCameraId(),
                            PlayerController.class,
                            getCameraContextProvider(),
                            getCameraMapHolder());
            playerAnalytics.logCameraSettingsOpened();
        }
    }

    /**
     * Loads the server and camera of the current camera context
     */
    private boolean loadCameraFromIntent() {
        // Reads the server and camera from the camera context and keeps their ids, name and
        // online, paid, mute and clip states for later comparison. A missing context, or a null
        // server or camera, returns false, which ends onCreate.
        synchronized (cameraLock) {
            final Pair<Server, Camera> cameraAndServer;
            try {
                cameraAndServer = getCameraContext("parseIntent").
                        getCameraAndServer(getCameraMapHolder());
            } catch (NoSuchElementException nsee) {
                return false;
            }
            server = cameraAndServer.getFirst();
            camera = cameraAndServer.getSecond();

            if (server == null || camera == null) {
                return false;
            }

            serverId = server.getId();
            cameraId = camera.getId();
            server.getName();
            cameraName = camera.getName();

            cameraIsOnline = camera.isOnline();
            // serverOnline and serverIsOnline both take the server's online state, while cameraIsOnline
            // takes the camera's.
            serverOnline = serverIsOnline = server.isOnline();

            alertsMuted = camera.isAlertsMuted();
            imitatingOffline = camera.isImitatingOffline();

            getCameraFilter().getUserOrNull();

            Boolean eventClipsState = CameraMapKt.getEventClipsState(camera, getCameraFilter().getUserOrNull());
            eventClipsEnabled = eventClipsState != null && eventClipsState;

            cameraPaid = camera.isPaid();

            ServerInfo serverInfo = server.getServerInfo();
            List<CameraFeature> cameraFeatures = serverInfo != null ? serverInfo.getFeatures() : null;
            // Archive speed-up support comes from the server's feature list.
            archiveReady = cameraFeatures != null && cameraFeatures.contains(CameraFeature.SPEED_UP_PLAYBACK);

            if (!camera.isPaid()) {
                server.isOwner();
            }
            // Cleared for each camera loaded here. initViews then shows the unpaid text on the
            // lock for cameras that are not shared.
            isAudioAllowed = false;

        }
        LOG.log("NSEE hunt - " + serverId + ":" + cameraId);
        return true;
    }

    /**
     * Reapplies the current video-button state with force after a configuration change.
     */
    private void resumeVideo() {
        showVideoButtons(autoHideEnabled, true);
    }

    /**
     * Requests a preview image to be loaded and displayed
     * @param forceRequest       retry once if loading the preview fails
     */
    private void requestPreview(final boolean forceRequest) {
        // forceRequest gives one retry: a first failure retries with useIfNotSet set, and a second
        // failure only lays the player out.
        loadPreview(forceRequest, false);
    }

    /**
     * Landscape only: hides the video buttons and the timeline block and keeps the top panel
     * visible for the PTT session.
     */
    private void hideControlsForPtt(boolean pttSessionOpened) {
        if (pttSessionOpened && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiHandler.removeMessages(1);
            showVideoButtons(false, true);
            pttControls.setVisibility(View.VISIBLE);
            controlsLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Saves and drops the export controller when one exists.
     */
    private void stopStreamSession() {
        if (exportController != null) {
            exportController.saveAndClear();
            exportController = null;
        }
    }

    /**
     * Loads the cached still for this camera. When it loads, the video layout is sized to the
     * bitmap so the layout is right before the first frame, and the bitmap is rotated for cameras
     * set to 180 degrees and then shown. On failure it either lays the player out, when
     * useIfNotSet is set, or retries once with useIfNotSet set.
     */
    @SuppressLint("NewApi")
    private void loadPreview(final boolean useIfNotLoaded, final boolean useIfNotSet) {
        PreviewListener listener = new PreviewListener() {
            @Override
            public void onFailed(LoadSource from, String cameraTag) {
                LOG.log("preview - FAILED - trySetPreviewAsBackground - from " + from);
                if (useIfNotSet) {
                    setupLayoutListeners();
                } else if (useIfNotLoaded) {
                    loadPreview(useIfNotLoaded, true);
                }
            }

            @Override
            public void onLoaded(CacheEntry preview, String cameraTag, LoadSource from) {
                if (!preview.isValid()) {
                    return;
                }

                final Bitmap previewBG = preview.getBitmap();
                int w = previewBG.getWidth();
                int h = previewBG.getHeight();

                LOG.log("VideoLayout - preset sizes: " + w + "x" + h);
                videoLayout.setVideoSize(w, h);

                setupLayoutListeners();

                int rotationAngle = getCameraContext("get rotation").getCamera().
                        getRotationAngle();

                Bitmap bitmap = previewBG;
                if (rotationAngle == 180) {
                    bitmap = AppUtils.rotateBitmap(previewBG, rotationAngle);
                }
                AppUtils.setBackground(previewImage, null);
                previewImage.setImageBitmap(bitmap);
                LOG.log("preview - " + bitmap + " - trySetPreviewAsBackground - from " + from);
            }
            @Override
            public void onStarted(LoadSource from, String cameraTag) { }
        };

        final CameraId cameraId = new CameraId(
                this.serverId, this.cameraId);

        // The cache key is the server id and camera id pair as a string.
        getPreviewCache().loadCachedPreview(cameraId.toString(), listener, useIfNotSet);
    }

    private void setupQualityButton() {
        // qualityMode also serves as the lock here. The click handler reads its value at click
        // time, not the value used for the label.
        synchronized (qualityMode) {
            qualityButton = findViewById(R.id.videoQualityButton);

            qualityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQualityDialog(qualityMode.get());
                }
            });
            // The label shows the saved mode, including 3 for automatic.
            qualityButton.setText(VideoQualitySettings.getQualityName(qualityMode.get()));

            // the quality button is disabled in archive states 5, 6 and 8
            final boolean isAllowed =
                    archiveState != STATE_PLAYER_ERR &&
                            archiveState != STATE_PLAYER_OFFLINE &&
                            archiveState != STATE_PLAYER_STOPPING;

            qualityButton.setEnabled(isAllowed);
        }
    }

    /**
     * Saves the rating counters only when something changed. The last-success flag is stored as
     * false if errors grew or this session counted no result. Example: stored 3 successes, 1 error
     * and true, now 3 and 2, saves 3, 2 and false.
     */
    private void reportPlaybackStats() {
        AppRaterPrefs prefs = new AppRaterPrefs(this);
        long lastSuccesses = prefs.getSuccessCount();
        long lastErrors = prefs.getErrorCount();
        boolean lastIsZoomed = prefs.isLastSuccess();

        if (successCount > lastSuccesses || errorCount > lastErrors || isZoomed != lastIsZoomed) {
            if (errorCount > lastErrors) {
                isZoomed = false;
            }

            if (!anySuccess) {
                isZoomed = false;
            }

            prefs.saveState(successCount, errorCount, isZoomed);
            LOG.log(String.format("nSuccess = %d, nErrors = %d, isLastSuccess = %b", successCount, errorCount, isZoomed));
        }
    }

    /**
     * Tells other player instances to close; each compares the id with its own.
     */
    private void sendKillDuplicateBroadcast(String thisPlayerId) {
        Intent replayIntent = new Intent("com.extcam.cameraviewer.KILL_DUPLICATE_PLAYER");
        replayIntent.putExtra("message", thisPlayerId);
        sendBroadcast(replayIntent);
    }

    /**
     * Stores the clip. For a real clip it wires the replay button, which unpauses and selects the
     * record at the clip start so it restarts, and the continue button, which drops the clip, goes
     * to PLAY and hides the buttons. A null session leaves the listeners that were set earlier.
     */
    private void showClipControls(TimeRange session) {
        cameraSession = session;

        if (session != null) {
            findViewById(R.id.playClipAgain).setOnClickListener(new View.OnClickListener() {
                // Captured when the listener is made, so clearing cameraSession later does not
                // affect replay.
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
                    messageHandler.sendEmptyMessage(STATE_PLAYER_PLAY);
                    showVideoButtons(false, true);
                }
            });
        }
    }
    private static final long MAX_FRESH_ARCHIVE_DURATION = TimeUnit.MINUTES.toMillis(5);
    private ViewGroup pttContainerPortrait;
    private ImageButton moreButton;
    private TextView lockStatusText;
    private View rightPanel;
    private ViewGroup archiveContainer;
    private View confirmationPanel;
    private int currentCounter;
    Animation hideAnimation;

    private SnapshotIndicator cameraSettings = null;
    private TextView cloudRecordingDeniedText;

    /**
     * Finds and wires every view of the playback layout, configures the timeline and its delegate,
     * and builds PTZ, the speed spinner and the animations. It then applies the initial mode, the
     * fullscreen state and the public-camera restrictions. onCreate calls it after setContentView
     * and before the player is created.
     */
    private void initViews() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);

        initDefaultToolbar();

        // Lets the player appear over the lock screen when the launching intent asks for it.
        if (getIntent().getBooleanExtra("kForceShowLocked", false)) {
            showWhenLocked();
        }

        // The bottom bar is built first because the camera feed observer below calls
        // setupButtonBar.
        setupBottomBar();
        landscapeContainer = findViewById(R.id.ptt_container_landscape);
        pttContainerPortrait = findViewById(R.id.ptt_container_portrait);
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
        // Order matters: showQualityDialog replaces the last entry with the computed auto caption
        // and maps a tapped index back into this list.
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
        // Export stays disabled until the camera model arrives in onCameraLoaded.
        updateExportButton(null);

        final ObservableCall<com.zentarix.sdk.network.data.v5.Camera> call = getDefaultCameraContext().getCameraFeed();
        // Every camera update rebuilds the buttons and the export state. A feed with no value that
        // is not loading is cancelled.
        call.getLiveData().observe(this, cameraFetchResult -> onCameraLoaded(cameraFetchResult));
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
                        getAppVersionHolder().getValue()
                );
            }
        });
        configureNowButton.setVisibility(View.GONE);

        lockStatusText = findViewById(R.id.txtLock);
        // Lock text: shared cameras say the owner pays, and other cameras get the unpaid text.
        if (!publicCamera && !server.isOwner()) {
            lockStatusText.setText(getResources().getString(R.string.vCameras_txtOwnerPays));
            configureNowButton.setVisibility(View.GONE);
        } else if (!isAudioAllowed) {
            lockStatusText.setText(AppUtils.capitalizeFirst(getResources().getString(R.string.vCameras_txtStatusCameraUnpayed)));
            configureNowButton.setVisibility(View.GONE);
        }

        statusText = findViewById(R.id.txtLiveStatus);
        statusText.setTypeface(TypefaceHelper.getMediumTypeface(this));

        // Public cameras show the referrer name, or an empty title when the referrer check failed.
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
        // Opens the calendar for the selected day with request code 0. The bar is disabled until
        // onActivityResult enables it again, which blocks a second open.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsView.setEnabled(false);
                Intent intent = new Intent(PlayerController.this, CalendarController.class);
                intent.putExtra("timestamp", timeline.getDayStart());
                intent.putExtra("sid", serverId);
                intent.putExtra("cid", cameraId);
                startActivityForResult(intent, 0);
                playerAnalytics.logCalendarOpened();
            }
        };
        controlsView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        archiveLabel = findViewById(R.id.txtArchive);
        archiveLabel.setTypeface(TypefaceHelper.getMediumTypeface(this));
        liveButton = findViewById(R.id.btnLive);
        // Logs the tap, and the move from archive to live when in archive, then switches to live.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerAnalytics.logTimelineDateTap();
                if (playbackMode != PlayerMode.MODE_LIVE) {
                    playerAnalytics.logTimelineArchiveToLive();
                }

                switchToLive();
            }
        });

        bottomBarLayout = findViewById(R.id.loutHorizonalButtons);

        snapshotButton = findViewById(R.id.btnTopSnapshot);
        alertsButton = findViewById(R.id.btnTopAlerts);
        pttButton = findViewById(R.id.btnTopPushToTalk);
        settingsButton = findViewById(R.id.btnTopSettings);
        moreButton = findViewById(R.id.btnTopMore);
        lessButton = findViewById(R.id.btnTopLess);
        // show/hide controls
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveControls();
            }
        });
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateControlVisibility();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraSettings();
            }
        });

        infoPanel = findViewById(R.id.patchAbove);
        rightPanel = findViewById(R.id.patchBelow);
        playbackUnavailableLayout = findViewById(R.id.playback_unavailable_lo);
        playbackUnavailableTitle = findViewById(R.id.playback_unavailable_title);
        playbackUnavailableText = findViewById(R.id.playback_unavailable_message);
        videoFrame = findViewById(R.id.loutVideoSurface);
        surfaceView = findViewById(R.id.videoStub);
        vlcLayout = findViewById(R.id.vlcPlayerLayout);
        webrtcLayout = findViewById(R.id.webrtcPlayerLayout);
        previewImage = findViewById(R.id.preview);
        videoLoaderLayout = findViewById(R.id.loutVideoLoader);

        loadingProgressBar = findViewById(R.id.progressBarVideoLoading);
        videoErrorLayout = findViewById(R.id.loutVideoError);
        controlsLayout2 = findViewById(R.id.loutVideoButtons);
        errorText = findViewById(R.id.txtVideoMsg);
        videoLoadingText = findViewById(R.id.txtVideoLoadingMsg);
        timeText = findViewById(R.id.txtTime);
        timeText.setTypeface(TypefaceHelper.getMediumTypeface(this));


        final View.OnClickListener clickAlerts = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEvents();
            }
        };
        // Events need permission and a paid camera; otherwise the top button is hidden.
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
        // Starts disabled through KEEP_LOCK, so a lock set later still takes precedence.
        applyActionLock(snapshotButton, false, LockAction.KEEP_LOCK);
        setButtonsEnabled(false);

        final View.OnClickListener pttListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDoorbellPtt();
            }

        };

        pttButton.setOnClickListener(pttListener);
        setPttVisibility(View.VISIBLE);

        playButton = findViewById(R.id.btnPlay);

        // The paused flag is cleared before PLAY, so a URL result that arrives is not dropped.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayerPaused(false);
                messageHandler.sendEmptyMessage(STATE_PLAYER_PLAY);
            }
        });

        pauseButton = findViewById(R.id.btnPause);
        // Pause goes through the state machine, which pauses the player in STATE_PLAYER_PAUSED.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.sendEmptyMessage(STATE_PLAYER_PAUSED);
            }
        });

        setControlsEnabled(false, true);

        archiveHeaderLayout = findViewById(R.id.loutBtnMinimize);

        // Enters fullscreen: phones rotate, tablets switch the layout directly, as applyFullscreen
        // does.
        fullscreenButton = findViewById(R.id.btnFullscreen);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFullscreen(true);
                playerAnalytics.logOrientationChanged(false, false);
            }
        });

        landscapeButton = findViewById(R.id.btnSmallscreen);
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFullscreen(false);
                playerAnalytics.logOrientationChanged(true, false);
            }
        });

        zoomInButton = findViewById(R.id.btnZoomIn);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeline.scrollStep(true);
            }
        });

        zoomOutButton = findViewById(R.id.btnZoomOut);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeline.scrollStep(false);
            }
        });

        cloudRecordingDeniedText = findViewById(R.id.cloud_recording_denied);
        cloudRecordingDeniedText.setTypeface(TypefaceHelper.getMediumTypeface(this));

        connectCloudButton = findViewById(R.id.button_connect_to_cloud);
        connectCloudButton.setText(UiHelper.getDailyConnectText(this));
        // Logs the tap with the owner id when a token exists, then opens the cloud archive promo.
        connectCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RawAccessToken accessToken = networkSdk.getAccessToken();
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
        final long periodMs = 1 * 1 * 60 * 1000L;
        timeline = findViewById(R.id.timeline);
        archiveContainer = findViewById(R.id.timelineContainer);
        Gateway gateway = ServiceLocator.get(Gateway.class);
        // The timeline reads archive records through the gateway for this server and camera.
        timeline.configure(gateway, this, arrow, ico, disabled,
                timelineColor, background, darkBack, textColor, accentColor,
                highlightColor, minRectWidth, periodMs, 3,
                serverId, cameraId,
                null );
        timeline.setDelegate(new Timeline.TimelineDelegate() {
            @Override
            public void onRecordSelected(final ArchiveRecord2 record, int callerId, final long time, boolean fromUser) {
                LOG.debug("onArchiveRecordSelected time = " + new Date(time));
                setPlayArchive(false);
                if (fromUser) {
                    setPlayerPaused(false);
                }

                if (!record.isAvailable()) {
                    int message;
                    if (server.isOwner()) {
                        message = R.string.player_archive_playback_not_available_owner_message;
                    } else {
                        message = R.string.player_archive_playback_not_available_shared_message;
                    }
                    playbackUnavailableTitle.setText(R.string.player_archive_playback_not_available_title);
                    playbackUnavailableText.setText(message);
                    applyVideoSize();
                    // The running operation is cancelled so that it cannot load a stream for the
                    // unavailable record.
                    if (archiveExportTask != null) {
                        archiveExportTask.cancel(true);
                    }
                    player.stop();
                    messageHandler.sendEmptyMessage(STATE_PLAYER_SAVE_TO_GALLERY);
                }
                speedSpinner.refresh();

                setPlaybackTime(time);

                playbackUnavailableLayout.setVisibility(record.isAvailable() ? View.GONE : View.VISIBLE);
                if (playbackMode == PlayerMode.MODE_LIVE) {
                    setPlaybackMode(PlayerMode.MODE_ARCHIVE);
                    playerAnalytics.logTimelineArchiveToLive();
                }
                archiveAvailable = record.isAvailable();
                // canStartStream follows availability, so requestVideoStream2 refuses unavailable
                // records.
                canStartStream = record.isAvailable();
                playerAnalytics.logTimelineDateTap();
                onArchiveSeek();
                if (record.isAvailable()) {
                    LOG.debug("doRequestVideoStream 7");
                    requestVideoStream2();
                }
                playerAnalytics.logTimelineZoomLevel(timeline.getScaleFactor(), record.getTime());
            }

            @Override
            public void onRecordsLoadFailed(boolean canceled, ArchiveRequest.RequestError error) {
                // This is also called with a null error; that case posts message 1 without text,
                // which shows the default archive message.
                if (error == null) { // success
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(1);
                } else { // failure
                    String message = "";
                    // Today, or a cancelled load, shows the updating text. Otherwise the HTTP code
                    // picks the error type that builds the message.
                    if (timeline.isToday() || canceled) {
                        message = getString(R.string.vPlayer_txtArchiveUpdating);
                    } else {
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
                playerAnalytics.markLoadPending();
            }

            @Override
            public void onScaleChanged(double value, boolean fromUser) {
                LOG.debug("onScaleChanged value " + value);
                playerAnalytics.logTimelineZoomMethod(fromUser ? "gesture" : "button");
            }

            @Override
            public void onNoRecord(final long time) {
                final long now = System.currentTimeMillis();

                // a fresh timestamp (or the one requested for seeking) is played as archive
                if (!playArchive) {
                    playArchive = pendingSeekTime != null && time == pendingSeekTime;
                }
                if (playArchive) {
                    // Times within the last five minutes, or the pending seek time, play as a
                    // synthetic available record from that time to now, at most five minutes long.
                    // Example: a time two minutes ago gives a 120000 ms record. Anything else
                    // falls back to live.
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
                        setPlayArchive(false);
                        setPlaybackMode(PlayerMode.MODE_LIVE);
                        LOG.debug("doRequestVideoStream 8");
                        requestVideoStream2();
                    }
                }
            }

            @Override
            public void onDaySwitched(int direction) {
                playerAnalytics.logTimelineDayChanged();
            }

            @Override
            public void onRecordsLoaded(boolean canceled, boolean haveRecords) {
                // Records found go to message 2 of archiveLoaderHandler, and an empty day to
                // message 3.
                if (haveRecords) {
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(2);
                } else {
                    PlayerController.this.archiveLoaderHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onDayChanged(long time) {
            }

            @Override
            public void onDateLabelClicked() {
                // The date label opens the calendar, as the archive bar does.
                controlsView.performClick();
            }

            @Override
            public void onCursorMoved(int position) {
            }

            @Override
            public void onRecordsLoading(boolean first) {
                // arg1 carries first as 1 or 0.
                Message message = archiveLoaderHandler.obtainMessage(0, first ? 1 : 0, 0);
                archiveLoaderHandler.sendMessage(message);
            }

        });

        pttContainer = findViewById(R.id.ptt_container);
        infoPanel2 = findViewById(R.id.loutTimelineAndMinimizeButtonWrapper);
        findViewById(R.id.timelineLayout);
        videoContainer = findViewById(R.id.archive_export_frame);

        archiveLayout2 = findViewById(R.id.archive_wrapper);
        // Restores the saved day when an archive start is pending.
        if (!publicCamera && playArchive) {
            timeline.setSelectedDayIndex(currentPosition);
        }
        bottomPanel = findViewById(R.id.timelineOverlay);
        contentLayout = findViewById(R.id.loutTimelineAndMinimizeButtonLinear);
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // the overlay takes the measured height of the timeline block once, then stops listening
                ViewGroup.LayoutParams params = bottomPanel.getLayoutParams();
                params.height = contentLayout.getMeasuredHeight();
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        controlsLayout3 = findViewById(R.id.loutTimelineAndMinimizeButton);
        timelineLayout = findViewById(R.id.loutTimeline);

        if (!publicCamera && animationsDisabled) {
            lockLayout.bringToFront();
            LOG.debug("loutLock is brought to front (2)");
        }
        pttControls = findViewById(R.id.loutTopPanel);

        playerRoot = findViewById(R.id.loutPlayer);
        // Taps on the player toggle the controls through onTap.
        playerRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });

        isPlaybackSwitching = false;

        archiveBar2 = findViewById(R.id.linearLayoutTime);
        LinearLayout zoomContainer = findViewById(R.id.loutZoomTimeline);

        // Speed changes arrive in onSpeedChanged.
        speedSpinner = new ArchiveSpeedSpinnerController((Spinner) findViewById(R.id.spArchSpeed));
        speedSpinner.setListener(this);

        initLogoLayout();
        setupPtzLayout();

        // Private cameras may get their player here, since archive mode builds a VLC player.
        // onCreate's setupPlayer then finds it already set up and returns. Public cameras keep the
        // default live mode.
        if (!publicCamera) {
            setPlaybackMode((playArchive ? PlayerMode.MODE_ARCHIVE : PlayerMode.MODE_LIVE));
        }
        // animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        timelineFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Ends by hiding the timeline block and the action strip, in landscape only.
        timelineFadeOut.setAnimationListener(new Animation.AnimationListener() {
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

        timelineFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Shows the blocks when it starts, so they are visible during the fade.
        timelineFadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        // At its end it hides the top panel in landscape and recomputes the margins.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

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
                    pttControls.setVisibility(View.GONE);
                }
                updateLayoutMargins();
            }
        });

        // Loads fade_in. animateVideoContainer plays it to show the top panel; its start shows and
        // raises the panel, or raises the lock overlay while animations are disabled.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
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
        // Phones in landscape start in fullscreen; tablets do not.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !isTabletLayout()) {
            setFullscreen(true);
        }
        if (publicCamera) {
            // hide archive label and date, timeline and top buttons
            archiveLabel.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            liveButton.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            pttControls.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            lessButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            borderView.setVisibility(View.GONE);
        }
        updateTimelineState();
    }

    private static final long TIMESTAMP_WINDOW_MS = TimeUnit.MINUTES.toMillis(5);
    private Pair<Long, Long> seekRange = null;
    private ViewGroup playerContainer;
    private ImageButton snapshotButton2;

    /**
     * Picks the level to request. Automatic (3) uses 2 on Wi-Fi and 1 otherwise, capped by
     * getPlayerSize; explicit levels are only capped. getPlayerSize returns getSampleSize, which
     * is 2, so explicit 0 to 2 pass unchanged.
     */
    private int selectVideoQuality(int currentVideoQualityMode) {
        final int maxQForDevice = getPlayerSize();
        int realRequestedQuality;
        // 3 is the automatic quality mode
        if (currentVideoQualityMode == 3) {
            int connectionQ = NetworkReceiver.isWifi() ? 2 : 1;
            if (publicCamera) {
                realRequestedQuality = Math.min(connectionQ, maxQForDevice);
            } else {
                LOG.info(String.format("connectionQ = %d, maxQForDevice = %d", connectionQ, maxQForDevice));
                realRequestedQuality = Math.min(connectionQ, maxQForDevice);
            }
        } else {
            realRequestedQuality = Math.min(currentVideoQualityMode, maxQForDevice);
        }
        return realRequestedQuality;
    }

    /**
     * Removes the lock overlay, enables animations again, restores the timeline for private
     * cameras and brings back the top panel or the fullscreen controls.
     */
    private void hideLockOverlay() {
        lockLayout.setVisibility(View.GONE);
        LOG.info("loutLock is set to be gone");
        animationsDisabled = false;
        if (!publicCamera) {
            updateTimelineState();
        }
        if (fullscreen) setControlsVisible(!controlsHidden, true);
        else pttControls.setVisibility(View.VISIBLE);

        pttControls.bringToFront();
    }

    /**
     * Export is enabled only when the camera's export service is active and the user has admin or
     * archive permission. No camera model leaves it disabled.
     */
    private void updateExportButton(com.zentarix.sdk.network.data.v5.Camera camera) {
        boolean enabled = false;
        if (camera != null) {
            Boolean isArchiveExportActive = CameraServices.isArchiveExportActive(camera);
            if (isArchiveExportActive != null && isArchiveExportActive) {
                if (camera.getPermissions().contains(CameraPermissionTypes.ADMIN.getValue()) || camera.getPermissions().contains(CameraPermissionTypes.ARCHIVE.getValue())) {
                    enabled = true;
                }
            }
        }
        archiveExportButton.setEnabled(enabled);
    }

    private boolean isExportDialogShown() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment archiveExportRangeFragment = fm.findFragmentByTag("fragment_archive_export_tag");
        return archiveExportRangeFragment != null;
    }

    private void setTimeText(String text) {
        timeText.setTag(text); // kept so refreshTimeText() can show it again
        refreshTimeText();
    }

    /**
     * Builds the bottom bar from the features this user may use, in the order events, snapshot,
     * PTZ, PTT. With more than three buttons the layout manager is given 3.2 columns; otherwise
     * the button count.
     */
    private void setupButtonBar() {
        List<PlayerButtonAdapter.Feature> available = new ArrayList<>();

        if (canViewEvents()) {
            available.add(PlayerButtonAdapter.Feature.Events);
        }

        if (canSnapshot()) {
            available.add(PlayerButtonAdapter.Feature.Snapshot);
        }

        if (canUsePtz()) {
            available.add(PlayerButtonAdapter.Feature.PTZ);
        }

        if (canUsePushToTalk()) {
            available.add(PlayerButtonAdapter.Feature.PTT);
        }

        final int count = available.size();

        LinearButtonBarLayoutManager.ItemSizeParamsCallback callback = new LinearButtonBarLayoutManager.ItemSizeParamsCallback() {
            @Override
            public float getColumnCount() {
                return count > 3 ? 3.2f : count;
            }
        };
        LinearLayoutManager layout = new LinearButtonBarLayoutManager(this, com.extcam.cameraviewer.R.dimen.mb_button_margin_end, callback);
        layout.setOrientation(RecyclerView.HORIZONTAL);
        bottomButtonBar.setLayoutManager(layout);

        buttonAdapter.setAvailableButtons(available);
    }

    /**
     * Public cameras count as allowed. Roster cameras need the LIVE permission.
     */
    private boolean canViewLive() {
        if (publicCamera) return true;
        synchronized (cameraLock) {
            return CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.LIVE);
        }
    }

    private void setCameraTitle(String cameraName) {
        setTitle(cameraName);
        updateTitle();
    }

    /**
     * Disabled buttons are drawn at half opacity.
     */
    private void setButtonEnabled(View button, boolean isEnabled) {
        if (button == null) return;
        button.setEnabled(isEnabled);
        button.setAlpha(isEnabled ? 1.f : 0.5f);
    }

    /**
     * Locking stores the current enabled state in a view tag and disables the button. Unlocking
     * restores that stored state. This is used while PTT is open.
     */
    private void setButtonLocked(View button, boolean locked) {
        if (button == null) return;
        if (locked) {
            button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_locked, Boolean.TRUE);
            button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled, button.isEnabled());
            setButtonEnabled(button, false);
        } else {
            button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_locked, Boolean.FALSE);
            Boolean savedEnabled = (Boolean) button.getTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled);
            if (savedEnabled != null) {
                setButtonEnabled(button, savedEnabled);
            }
        }
    }

    /**
     * LOCK and UNLOCK set both the state and the lock flag. KEEP_LOCK records the wanted state and
     * applies it only when the button is not locked. Example: a button locked for PTT stays
     * disabled when PLAY asks for enabled, and unlocking then enables it.
     */
    private void applyActionLock(View button, boolean enabled, LockAction actionLock) {
        if (button == null) return;
        switch (actionLock) {
            case LOCK:
                setButtonEnabled(button, enabled);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_locked, Boolean.TRUE);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled, enabled);
                break;
            case UNLOCK:
                setButtonEnabled(button, enabled);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_locked, Boolean.FALSE);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled, enabled);
                break;
            case KEEP_LOCK: {
                Boolean locked = (Boolean) button.getTag(com.extcam.cameraviewer.R.id.player_feature_button_locked);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled, enabled);
                if (locked == null || !locked) {
                    setButtonEnabled(button, enabled);
                }
                break;
            }
            default:
                throw new RuntimeException("Unknown action " + actionLock);
        }
    }

    /**
     * Each helper skips null, so buttons missing from a layout are ignored.
     */
    private void lockButtons(boolean locked) {
        setButtonLocked(snapshotButton, locked);
        setButtonLocked(pttButton, locked);
        setButtonLocked(settingsButton, locked);
        setButtonLocked(snapshotButton2, locked);
        setButtonLocked(hidePtzLayout, locked);
        setButtonLocked(ptzButton, locked);

        buttonAdapter.setAllLocked(locked);
    }

    /**
     * In fullscreen on private cameras, the video buttons are centred horizontally and placed 132
     * dp above the bottom while controls are shown and PTT is closed, which is 264 px at density
     * 2. Otherwise they are centred in the parent. addRule with 0 removes a rule.
     */
    private void updateLayoutMargins() {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) controlsLayout2.getLayoutParams());
        if (fullscreen && !publicCamera) {
            if (!isPttShown() && !controlsHidden) {
                params.bottomMargin =  (int) (132 * getResources().getDisplayMetrics().density);
            } else {
                params.bottomMargin = 0;
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            params.bottomMargin = 0;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        controlsLayout2.setLayoutParams(params);
    }

    private boolean isPttShown() {
        return findPttFragment() != null;
    }

    /**
     * KEEP_LOCK keeps buttons that are locked during PTT disabled.
     */
    private void setButtonsEnabled(boolean enabled) {
        applyActionLock(snapshotButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(pttButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(settingsButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(snapshotButton2, enabled, LockAction.KEEP_LOCK);
        applyActionLock(hidePtzLayout, enabled, LockAction.KEEP_LOCK);
        applyActionLock(ptzButton, enabled, LockAction.KEEP_LOCK);

        buttonAdapter.setAllEnabled(enabled);
    }

    /**
     * Applies a roster change. A server online with a camera both online and paid requests a
     * stream and enables the buttons. Otherwise, outside archive mode and with no playing player,
     * OFFLINE is posted 50 ms later and the buttons are disabled.
     */
    private void onCameraStateChanged(final boolean isServerUpdateAvailable, final boolean isServerOnline, final boolean isOnline, final boolean isPaid) {
        // camera states received here
        serverIsOnline = isServerOnline;
        cameraIsOnline = isOnline;
        cameraPaid = isPaid;
        if (isServerOnline && isOnline && isPaid) {
            LOG.info("Camera became online in roster!");
            LOG.info("doRequestVideoStream 13");
            requestVideoStream2();
            setButtonsEnabled(true);
        } else {
            if (playbackMode != PlayerMode.MODE_ARCHIVE && !(player != null && player.isPlaying())) {
                messageHandler.sendEmptyMessageDelayed(STATE_PLAYER_OFFLINE, 50);
                setButtonsEnabled(false);
            }
        }
    }

    /**
     * Shows the stored text, or a placeholder, followed by a trailing space.
     */
    private void refreshTimeText() {
        String txt = (String) timeText.getTag();
        if (txt == null) {
            txt = getString(com.extcam.cameraviewer.R.string.vPLayer_txtTimePlaceholder);
        }
        timeText.setText(txt + " ");
        if (!isFirstLayoutDone && isControlsLocked) {
            isFirstLayoutDone = true;
        }
    }

    /**
     * Switches between fullscreen and the normal layout, and returns when nothing changes.
     * Fullscreen hides the action bar and system bars, paints the player black, moves the timeline
     * over the video and hides the controls. Normal mode restores the bars, white background and
     * stacked layout, and schedules a 5 s auto-hide.
     */
    private void setFullscreen(final boolean fullscreen) {
        if (this.fullscreen == fullscreen) {
            LOG.info("setFullscreenLayout: return");
            return;
        }
        this.fullscreen = fullscreen;
        LOG.info(String.format("fullscreen: %b", fullscreen));
        updateTitle();

        //now we check NEW fullscreen
        final int visibility = fullscreen ? View.GONE : View.VISIBLE;

        if (fullscreen) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }

        final RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) playerRoot.getLayoutParams();
        final RelativeLayout.LayoutParams controlsParams = (RelativeLayout.LayoutParams) controlsLayout3.getLayoutParams();
        final RelativeLayout.LayoutParams infoPanelParams = (RelativeLayout.LayoutParams) infoPanel2.getLayoutParams();

        if (fullscreen) {
            LOG.info("hideStatusBar");
            hideSystemUi(this);
            setBlackBackground();

            int colorOnDark = ContextCompat.getColor(this, com.extcam.cameraviewer.R.color.colorPrimaryTextOnDark);
            int colorTranslucentWhite = ContextCompat.getColor(this, com.extcam.cameraviewer.R.color.translucent_white);

            pttControls.setBackgroundResource(com.extcam.cameraviewer.R.drawable.bg_black_to_transparent);
            actionsLayout.setBackgroundColor(colorTranslucentWhite);
            timelineLayout.setBackgroundColor(colorTranslucentWhite);

            timeText.setTextColor(colorOnDark);
            archiveLabel.setTextColor(colorOnDark);

            bottomBarLayout.setVisibility(View.VISIBLE);
            archiveHeaderLayout.setVisibility(View.VISIBLE);

            landscapeButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.GONE);

            // Collapses the extra top buttons for the fullscreen bar.
            updateControlVisibility();
            showVideoButtons(false, false);
            refreshTimeText();

            controlsParams.addRule(RelativeLayout.ABOVE, 0);
            controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rootParams.addRule(RelativeLayout.ABOVE, 0);
            rootParams.addRule(RelativeLayout.BELOW, 0);

            controlsLayout3.requestLayout();
            playerRoot.requestLayout();

            // Passing false does not re-enter setFullscreen, because only a show calls it.
            setControlsVisible(false, false);

            bottomButtonBar.setVisibility(View.GONE);
            if (publicCamera) {
                timelineLayout.setVisibility(View.GONE);
            }
            infoPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            LOG.info("showStatusBar");
            showSystemUi(this);
            showPlayerBackground();

            pttControls.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
            actionsLayout.setBackgroundColor(controlsVisibility);
            timelineLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

            final int colorPrimaryText = ContextCompat.getColor(this, com.extcam.cameraviewer.R.color.colorSecondaryText);
            timeText.setTextColor(colorPrimaryText);
            archiveLabel.setTextColor(colorPrimaryText);

            bottomBarLayout.setVisibility(View.GONE);
            archiveHeaderLayout.setVisibility(View.GONE);

            landscapeButton.setVisibility(View.GONE);
            // Stays hidden while the export UI is open.
            fullscreenButton.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
            refreshTimeText();

            uiHandler2.removeMessages(1);
            timelineLayout.clearAnimation();
            pttControls.clearAnimation();
            controlsLayout3.setVisibility(visibility);
            actionsLayout.setVisibility(visibility);
            if (!animationsDisabled) {
                pttControls.setVisibility(visibility);
            }

            if (visibility == View.VISIBLE) {
                scheduleHideControls(false);
                controlsHidden = false;
            } else {
                controlsHidden = true;
            }

            controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            controlsParams.addRule(RelativeLayout.ABOVE, bottomButtonBar.getId());

            rootParams.addRule(RelativeLayout.ABOVE, infoPanel2.getId());
            rootParams.addRule(RelativeLayout.BELOW, pttControls.getId());

            controlsLayout3.requestLayout();
            playerRoot.invalidate();
            playerRoot.requestLayout();

            bottomButtonBar.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
            if (publicCamera) {
                timelineLayout.setVisibility(View.VISIBLE);
            }
            infoPanelParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        notifyControlsUpdate();

        // The relayout messages make the video take its new size.
        setupLayoutListeners();
    }

    private void updateButtonHeight() {
        int currentOrientation = getResources().getConfiguration().orientation;
        int heightDimension;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            heightDimension = com.extcam.cameraviewer.R.dimen.timeline_connect_2_cloud_btn_height_land;
        } else {
            heightDimension = com.extcam.cameraviewer.R.dimen.timeline_connect_2_cloud_btn_height_portrait;
        }
        int height = getResources().getDimensionPixelSize(heightDimension);

        connectCloudButton.setHeight(height);
    }

    /**
     * Owners may take snapshots. Others need LIVE in live mode or ARCHIVE in archive mode. The
     * non-short-circuit | evaluates the permission check for owners too.
     */
    private boolean canSnapshot() {
        return server.isOwner() | (playbackMode == PlayerMode.MODE_LIVE
                ? CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.LIVE)
                : CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.ARCHIVE));
    }

    private void setOrientationLocked(final boolean landscape) {
        AppUtils.ScreenOrientationLock.setOrientation(this, !landscape);
    }

    /**
     * Connect-cloud is shown for unpaid or offline-imitating cameras. The denied text is shown
     * when neither holds and archive is not allowed. Public or unknown cameras make both
     * INVISIBLE.
     */
    private void updateControlsVisibility() {
        if (camera != null && !publicCamera) {
            boolean isCamPausedOrReconnect = isStreamPaused();
            connectCloudButton.setVisibility(isCamPausedOrReconnect ? View.VISIBLE : View.GONE);
            boolean canArchive = canViewArchive();
            if (!publicCamera && !isCamPausedOrReconnect && !canArchive) {
                cloudRecordingDeniedText.setVisibility(View.VISIBLE);
            } else {
                cloudRecordingDeniedText.setVisibility(View.GONE);
            }
        } else {
            connectCloudButton.setVisibility(View.INVISIBLE);
            cloudRecordingDeniedText.setVisibility(View.INVISIBLE);
        }
    }

    private void hideOverlay(boolean visible) {
        overlayLayout.setVisibility(View.GONE);
    }

    private void setOverlayVisible(boolean visible) {
        overlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isStreamPaused() {
        return !camera.isPaid() || camera.isImitatingOffline();
    }

    /**
     * True when the time is not in the future and at most five minutes old. Example: at 12:00,
     * 11:57 is inside, while 11:54 and 12:01 are not. null is outside.
     */
    private boolean isTimestampInWindow(Long timeStmap) {
        if (timeStmap == null) return false;
        long checkedTime = System.currentTimeMillis();
        return timeStmap <= checkedTime && (timeStmap + TIMESTAMP_WINDOW_MS) >= checkedTime;
    }

    private void setPlayArchive(boolean playArchive) {
        LOG.info("setPlayArchive playArchive = " + playArchive);
        this.playArchive = playArchive;
    }

    /**
     * Called by each tick. In archive mode, on today, with the timeline not refreshed for 30 s,
     * the day is reloaded when the records do not reach 30 s past the current time, so new video
     * appears. Reaching a clip's end posts a pause.
     */
    private void onTimeChanged(long value) {
        currentTime = value;

        Long dayLastUpdate = System.currentTimeMillis();
        dayLastUpdate -= timeline.getDayLastUpdate();

        //and we are near to end of last day or today is the selected day
        if (playbackMode == PlayerMode.MODE_ARCHIVE && dayLastUpdate > 30 * 1000 && DateUtils.isToday(currentTime)) {
            boolean doUpdate = !timeline.checkRecordDuration(30 * 1000, currentTime);
            if (doUpdate) {
                LOG.info("archive-update started: near to edge");
                LOG.info("timeline SPAM 1");
                timeline.reloadDay(currentTime);
            }
        }
        if (cameraSession != null && currentTime >= cameraSession.getEndTime()) messageHandler.sendEmptyMessage(STATE_PLAYER_PAUSED);
    }

    /**
     * Observer of the logout live data. When the value is true and a token was stored, a token
     * object that differs from the SDK's current one is stored and a new stream is requested. !=
     * compares references, not text.
     */
    private void checkAccessToken(Boolean playArchive) {
        final String networkSdkAccessToken = DeepLinkBuilder.getAccessToken(networkSdk);
        if (playArchive != null && playArchive) {
            if (accessToken != null) {
                if (networkSdkAccessToken != accessToken) {
                    LOG.info("ANTIEXPIRED acess token changed. (On expired?) requestStream");
                    accessToken = networkSdkAccessToken;
                    sendRefreshMessage();
                }
            }
        }
    }

    /**
     * Stores the value in the isPlaying field. While it is set, showVideoButtons can show buttons
     * without a playing player, and the URL callback drops a ready stream.
     */
    private void setPlayerPaused(boolean isPaused) {
        LOG.info("setPlayerPaused = " + isPaused);
        isPlaying.set(isPaused);
    }

    /**
     * Builds the status line. Fullscreen private cameras show the name, cut to 10 characters plus
     * "..." when longer than 12, followed by the mode in parentheses. Example: "Front Garden Cam",
     * with 16 characters, becomes "Front Gard...". Outside fullscreen only the mode is shown.
     * Public cameras show their name in fullscreen and nothing otherwise.
     */
    private void updateTitle() {
        String title = "";
        if (publicCamera && fullscreen) {
            //only cameraname in such mode displayed
            if (!accessChecker.hasError()) title = cameraName;
        } else if (publicCamera && !fullscreen) {
            // a public camera shows no status text outside fullscreen
        } else {
            if (fullscreen) {
                final String cameraFullName = getCameraMap().getFullName(getDefaultCameraContext().getCameraId());
                if (cameraFullName != null) {
                    title = cameraFullName;
                }
                if (title.length() > 12) title = title.substring(0, 10) + "...";
                title += " (";
                if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                    title += getResources().getString(com.extcam.cameraviewer.R.string.vPlayer_txtArchive2);
                } else {
                    title += getResources().getString((usesWebrtc) ? com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus3 :
                            com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus2);
                }
                title += ")";
            } else {
                if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                    title = getString(com.extcam.cameraviewer.R.string.vPlayer_txtArchive);
                } else {
                    title = String.format(getString(com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus),
                            (usesWebrtc) ? getString(com.extcam.cameraviewer.R.string.vPlayer_txtOptimized) : "");
                }
            }
        }
        statusText.setText(title);
        statusText.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
    }

    /**
     * Callback given to the PTZ layout: logs a PTZ fling and returns Unit to fit a Kotlin function
     * type.
     */
    private Unit getArchiveSource() {
        playerAnalytics.logPtzFling();
        return Unit.INSTANCE;
    }

    private void setPttVisibility(int visibility) {
        final boolean canUsePushToTalk = canUsePushToTalk();
        pttButton.setVisibility(canUsePushToTalk ? visibility : View.GONE);
    }

    /**
     * Shows currentTime in the labels and moves the timeline cursor to it.
     */
    private void onArchiveSeek() {
        isControlsLocked = true;

        updateTimeMark(currentTime);

        setTimeText(AppUtils.formatTimeWithSeconds(this, new Date(currentTime)));

        timeline.setCursorTime(currentTime);
    }

    /**
     * Asks the snapshot helper to save a frame. The file comes back through accept(File).
     */
    private void subscribeExport() {
        cameraSettings.takeSnapshot(this, this);
    }

    private void updateSnapshotVisibility() {
        snapshotButton.setVisibility(canSnapshot() ? View.VISIBLE : View.GONE);
    }

    /**
     * Translucent in landscape; the controlsVisibility color in portrait.
     */
    private void updateHeaderBackground() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionsLayout.setBackgroundColor(getResources().getColor(com.extcam.cameraviewer.R.color.translucent_white));
        } else {
            actionsLayout.setBackgroundColor(controlsVisibility);
        }
    }

    /**
     * The export button opens the range UI through state 10.
     */
    private void onRefreshClick(View view) {
        messageHandler.sendEmptyMessage(STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI);
    }

    private void setProgressVisibility(int showVideoProgressLout, int showProgressBar) {
        videoLoaderLayout.setVisibility(showVideoProgressLout);
        loadingProgressBar.setVisibility(showProgressBar);
    }

    /**
     * Runs on every camera feed update.
     */
    private void onCameraLoaded(com.zentarix.sdk.network.data.v5.Camera camera) {
        setupButtonBar();
        updateExportButton(camera);
        setPttVisibility(View.VISIBLE);
        checkFirmwareUpdate();
    }
    private final Object stateLock = new Object();
    /**
     * null until the timeline is first disabled. When it is false, enabling the timeline reloads
     * the current day once and sets it to true.
     */
    private Boolean pendingPlayFlag = null;

    /**
     * Enables or disables the timeline and zoom. showMessage shows the no-records text and, when
     * an archive start was pending, switches to live if the camera can play, or to OFFLINE
     * otherwise.
     */
    private void setControlsEnabled2(boolean enabled, boolean showMessage) {
        timeline.setEnabled(enabled);
        zoomInButton.setEnabled(enabled);
        zoomOutButton.setEnabled(enabled);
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
                // Live is requested only when both cameraIsOnline and cameraPaid hold; otherwise
                // message 6 is sent to the handler instead.
                if (cameraIsOnline && cameraPaid) {
                    setPlaybackMode(PlayerMode.MODE_LIVE);
                    LOG.info("doRequestVideoStream 15");
                    requestVideoStream2();
                } else {
                    messageHandler.sendEmptyMessage(STATE_PLAYER_OFFLINE);
                }
            }
        }
    }

    /**
     * Set up handlers for player's touch events
     */
    private void initTouchListener() {
        // Needs videoLayout. setupPlayer and applyQualityMode rebuild the listener.
        touchListener = new PanZoomListener(videoLayout.getSurfaceView(), this, this, LOG);
    }

    /**
     * In fullscreen mode, check if time labels are overlapping with playercontrols. If so - hide
     * current time.
     */
    private void hideOverlappingTime() {
        if (fullscreen && !publicCamera) {
            int[] location = new int[2];
            snapshotButton.getLocationInWindow(location);
            int snapshotPosition = location[0];
            timeText.getLocationInWindow(location);
            int currentTimeRight = location[0] + timeText.getWidth();
            archiveLabel.getLocationInWindow(location);
            int archiveTimeRight = location[0] + archiveLabel.getWidth();
            if (snapshotPosition != 0) {
                int distance = snapshotPosition - currentTimeRight;
                int distance2 = snapshotPosition - archiveTimeRight;
                LOG.info(
                        "snapshotLeft: " + snapshotPosition + ", timeRight: " + currentTimeRight +
                                ", time width: " + timeText.getWidth() + ", timeDistance: " +
                                distance + ", dateDistance: " + distance2);
                // Example: the snapshot button at 900 px with the time label ending at 860 px
                // gives a distance of 40; a distance below the dimen margin hides the label.
                if (distance < getResources().getDimensionPixelSize(
                        R.dimen.player_landscape_time_right_margin)) {
                    // hide current time label if it is too close to control buttons
                    timeText.setVisibility(View.GONE);
                } else {
                    timeText.setVisibility(View.VISIBLE);
                }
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

    /**
     * Sets the PTT button's visibility, gated by push-to-talk support.
     */
    private void setSnapshotVisibility(int visibility) {
        pttButton.setVisibility(canUsePushToTalk() ? visibility : View.GONE);
    }

    /**
     * Applies the stored frame size to the video frame container; zero means match parent.
     */
    private void applyVideoSize() {
        // Sizes the unavailable-playback panel to the stored frame. A zero size means match
        // parent.
        ViewGroup.LayoutParams lp = playbackUnavailableLayout.getLayoutParams();
        lp.width = frameWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : frameWidth;
        lp.height = frameHeight != 0 ? frameHeight : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Bootstraps access to the referred camera; restarts the player on success and shows the
     * error otherwise.
     */
    private void startBootstrap() {
        // Pending statuses are skipped. Success relaunches the player for the stream key, with the
        // referrer's archive time and range when the timestamp is set; a range of 0 becomes null.
        // Failure stores the error in the referrer and posts ERR.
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
                if (!status.isCompleted()) {
                    return; // ignore call in pending status
                }
                if (status == CallStatus.SUCCEEDED) {
                    long archive = accessChecker.timestamp;
                    Long range = accessChecker.range == 0L ? null : accessChecker.range;
                    LOG.info(
                            "BTSTRP bootstrap complete, restart player: camera " +
                                    bootstrap.getCameraId() + ", id " +
                                    bootstrap.getAccessTokenId() + ", archive: "
                                    + archive + ", range " + range);
                    PlayerLauncher launcher =
                            new PlayerLauncher("BTSTRP-success", getCameraMapHolder(),
                                    getCameraContextProvider())
                                    .withCameraId(streamKey)
                                    .disableCamerasOnFinish()
                                    .withNoAnimation();
                    if (archive != 0L) {
                        launcher.withTime(archive, range);
                    }
                    launcher.start(PlayerController.this);
                } else if (status == CallStatus.FAILED) {
                    String err = error.getMessage();
                    LOG.info(
                            "BTSTRP bootstrap failed: camera " + bootstrap.getCameraId() + ", id " +
                                    bootstrap.getAccessTokenId() + ", error: " + err);

                    accessChecker = accessChecker != null
                            ? accessChecker.withError(err)
                            : CameraReferrer.forError(streamKey, err);
                    messageHandler.sendEmptyMessage(STATE_PLAYER_ERR);
                }
            }
        });
    }

    /**
     * Requests a WebRTC URL at the current level. Results are dropped when the player is gone or
     * the screen is not resumed. Success loads the URL on the UI thread, and failure posts ERR
     * with the network text. The URL is logged through the secret keeper when there is one.
     */
    private void requestWebrtcUrl() {
        final String cameraId = getCameraContext("getWebrtcWebsocketUrl").getCameraId();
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
                    String loggedUrl = keeper != null ? keeper.map(Uri.decode(liveUrl)) : liveUrl;
                    LOG.debug("WEBRTC URL=" + loggedUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadArchiveUrl(liveUrl);
                        }
                    });
                } else if (status == CallStatus.FAILED) {
                    LOG.error("WEBRTC URL ERROR: " + error);
                    Message msg = Message.obtain(messageHandler, STATE_PLAYER_ERR,
                            getString(R.string.errNetwUnavailable));
                    messageHandler.sendMessage(msg);
                }
            }
        });
        pendingCalls.add(call);
    }

    /**
     * Animates only real visibility changes.
     */
    private void setViewVisibleAnimated(View view, boolean visible) {
        final int vis = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != vis) {
            view.startAnimation(visible ? fadeInAnimation : fadeOutAnimation);
            view.setVisibility(vis);
        }
    }

    /**
     * Updates state of the Timeline widget depending on the camera's availability.
     */
    private void updateTimelineState() {
        // Three cases, run under stateLock. With the lock overlay shown, the timeline is reset.
        // With archive allowed, it is shown, the wrapper is hidden without remote or local
        // archive, and the day is reloaded once after a disabled phase. With archive denied, the
        // records are cleared, the no-records text is shown and the player is laid out again.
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
            if (animationsDisabled) {
                resetViews();
                pendingPlayFlag = false;
            } else if (archiveViewAllowed) {
                if (!camera.isRemoteArchiveActive() && !server.hasLocalArchive()) {
                    archiveLayout2.setVisibility(View.GONE);
                }
                controlsView.setVisibility(View.VISIBLE);
                controlsView.setEnabled(true);
                showTimelineControls();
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
        animationsDisabled = true;
        updateTimelineState();
        pttControls.setVisibility(View.GONE);
    }

    private void setupBottomBar() {
        bottomButtonBar = findViewById(R.id.bottom_button_bar);
        new FeatureSnapHelper().attachToRecyclerView(bottomButtonBar);
        bottomButtonBar.addItemDecoration(
                new SpacingItemDecoration(this, R.dimen.mb_button_margin_end, 0));
        bottomButtonBar.setHasFixedSize(true);
        bottomButtonBar.setAdapter(buttonAdapter);
        setupButtonBar();
    }

    /**
     * Finishes the screen when the camera left the roster; callers return at once.
     */
    private boolean isCameraInRoster() {
        String id = getCameraContext("checkCameraInRoster").getCameraId();
        boolean result = getCameraMapHolder().getCameraMap().get(id) != null;
        if (!result) {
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
        // Shown only to owners of online, paid cameras with a firmware feature and an available
        // update, at most once per 86400000 ms (24 h) per server and camera. The time is stored
        // only when the dialog is shown, so a camera that does not qualify is checked again on the
        // next call.
        com.zentarix.sdk.network.data.v5.Camera camera =
                getDefaultCameraContext().getCameraFeed()
                        .getLiveData().getValue();
        if (camera == null) {
            return;
        }
        long curTime = System.currentTimeMillis();
        SharedPreferences fwUpdatePrefs =
                getSharedPreferences("fwUpdatesTimestamps", MODE_PRIVATE);
        // The key combines serverId and cameraId, so each camera on each server has its own
        // once-a-day limit.
        long lastTime = fwUpdatePrefs.getLong("lastUpdateMessageTimestamp_" + serverId + "_" + cameraId, 0L);
        LOG.info("lastUpdateMessageTimestamp read from prefs: " + lastTime);
        long diff = curTime - lastTime;
        if (diff > 86400000L) {
            server.getServerInfo();
            boolean updatable = CameraFeatures.getHasFirmwareUpdateFeature(camera);
            if (server.isUpdateAvailable() && serverIsOnline && cameraPaid && server.isOwner() && updatable) {
                showUpdateDialog();
                SharedPreferences.Editor editor = fwUpdatePrefs.edit();
                editor.putLong("lastUpdateMessageTimestamp_" + serverId + "_" + cameraId, curTime);
                editor.apply();
                LOG.info("Shown update message for sid=" + serverId + ", cid="
                        + cameraId);
            } else {
                LOG.info("lastUpdate params: " + server.isUpdateAvailable() + " " + serverIsOnline + " "
                        + server.isOwner() + " hasPlugin=" + updatable);
            }
        } else {
            LOG.info("Seconds elapsed since last update message: " + diff + "for sid=" + serverId
                    + ", cid=" + cameraId);
        }
    }

    /**
     * The width and height go to getSampleSize, which returns 2.
     */
    private int getPlayerSize() {
        int width, height;
        if (publicCamera) {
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
     * Brings the player to the requested engine and enabled state; a call that matches both
     * returns without touching the current player.
     */
    private void setupPlayer(boolean isWebrtc, boolean shouldEnable) {
        // Example: switching live from VLC to WebRTC while enabled. The flags are set, the nested
        // call with false disposes the VLC player and clears the enabled flag, the flag is set
        // again, and the WebRTC player is built. Disabling detaches the surface, drops the
        // listeners, disposes the player and releases VLC ownership.
        if ((playerEnabled.get() == shouldEnable) && (usesWebrtc == isWebrtc)) {
            // The player has already been set up for this situation, no action required
            return;
        }
        LOG.info("Setup player: useWebrtc = " + isWebrtc + "; enabled = " + shouldEnable);

        playerEnabled.set(shouldEnable);
        usesWebrtc = isWebrtc;

        if (shouldEnable) {
            // Make sure player is disabled prior to enabling it
            if (player != null) {
                setupPlayer(isWebrtc, false);
                // the nested call has cleared the flag
                playerEnabled.set(shouldEnable);
            }

            if (isWebrtc) {
                LOG.info("Create webrtc player");
                videoLayout = webrtcLayout;
                activePlayerView = webrtcLayout;
                player = webrtcProvider.getValue().createPlayer(this, webrtcLayout);
                vlcLayout.setVisibility(View.GONE);
            } else {
                LOG.info("Create vlc player");
                videoLayout = vlcLayout;
                activePlayerView = vlcLayout;
                player = ZentarixVlcPlayerSdk.get().createPlayer(this, vlcLayout);
                webrtcLayout.setVisibility(View.GONE);
            }
            activePlayerView.setVisibility(View.VISIBLE);

            initTouchListener();
            activePlayerView.setOnTouchListener(touchListener);

            player.setBufferingListener(this);
            player.setCompleteListener(this);
            videoLayout.setSurfaceReadyListener(this);
            videoLayout.setSurfaceLayoutChangedListener(this);
            // Attaching the surface leads to onSurfaceReady, which posts SHOWS_VIDEO after 200 ms.
            videoLayout.attachSurface();
        } else {
            if (player != null) {
                videoLayout.detachSurface();
                videoLayout.setSurfaceReadyListener(null);
                videoLayout.setSurfaceLayoutChangedListener(null);
                archivePositionRequest = null;

                player.setErrorListener(null);
                player.setBufferingListener(null);
                player.setCompleteListener(null);
                player.dispose();

                player = null;
                videoLayout = null;
                // With ownership released, requestVideoStream2 refuses VLC loads until onStart or
                // onResume.
                ZentarixVlcPlayerSdk.get().releaseOwner(this);
            }
        }
    }
    private ActionSheetDialog qualityDialog;

    /**
     * Tries the sources in order: the error extra, public info in the camera context, a referrer
     * in the URI, a "referrer" extra, then a URI with accessToken and camera parameters. Returns
     * null for an ordinary launch with no URI and no referrer extra, and an "invalid url" error
     * referrer when input was given but nothing matched.
     */
    private CameraReferrer parseLaunchIntent(Intent intent) {
        if (intent.getBooleanExtra("publicCameraError", false)) {
            String publicCameraUrl = intent.getStringExtra("publicCameraUrl");
            return CameraReferrer.forError(publicCameraUrl, "kPublicCameraError=true");
        }

        try {
            // A missing camera context throws; that is ignored and the other sources are tried.
            CameraContext context = getCameraContext("checkIfCameraReference");
            PublicCameraInfo info = context.getCameraInfo();

            if (info != null) {
                return new CameraReferrer("camera_context",
                        context.getServerId(),
                        context.getCameraIdOnly(),
                        info.getCameraName(),
                        info.getWidth(),
                        info.getHeight());
            }
        } catch (RuntimeException ignore) {
        }

        String referrerExtra = null;
        String url = null;
        CameraReferrer referrer = null;
        boolean found = false;

        try {
            // With no data URI this throws, and the catch leaves url null.
            url = intent.getData().getSchemeSpecificPart();

            // Only URLs that name this app's id and carry a referrer parameter take this path; the
            // value after the first "=" following "referrer" is parsed.
            if (url.contains("id=com.extcam.cameraviewer") && url.contains("referrer")) {
                String referrerPart = url.substring(url.indexOf("referrer"));
                referrer = CameraReferrer.fromReferrer(referrerPart.substring(referrerPart.indexOf("=") + 1), true);
                found = true;
            }
        } catch (Exception e) {
            LOG.error("exception parsing ssp: " + e);
        }

        if (!found) {
            referrerExtra = intent.getStringExtra("referrer");
            if (referrerExtra != null) {
                try {
                    referrer = CameraReferrer.fromReferrer(referrerExtra, true);
                    found = true;
                } catch (Exception e) {
                    LOG.error("exception parsing referrer from intent: " + e);
                }
            }
        }

        Uri uri = intent.getData();
        if (!found && uri != null) {
            String host = uri.getLastPathSegment();
            if (host != null) {
                String accessToken = uri.getQueryParameter("accessToken");
                String camera = uri.getQueryParameter("camera");

                long timestamp = 0;
                long range = 0;

                boolean archive = host.equalsIgnoreCase("archive");
                if (archive) {
                    try {
                        String ts = uri.getQueryParameter("timestamp");
                        // timestamp is given in seconds. Example: timestamp=12 gives 12000.
                        timestamp = Long.parseLong(ts) * 1000;

                        String time = uri.getQueryParameter("range");

                        if (time != null) {
                            // A range is a number followed by a unit: "90s" gives 90000, "5m"
                            // 300000, "2h" 7200000, "1d" 86400000 and "100ms" 100. Unknown units
                            // count as seconds, and a bad number resets the range to 0.
                            Pattern pattern = Pattern.compile("(\\d+)(\\w+)");

                            Matcher matcher = pattern.matcher(time);
                            if (matcher.matches()) {
                                long dur = Long.parseLong(matcher.group(1));
                                String units = matcher.group(2);

                                // unknown units are treated as seconds
                                switch (units) {
                                    case "ms": {
                                        range = dur;
                                        break;
                                    }
                                    case "m": {
                                        range = dur * 1000 * 60;
                                        break;
                                    }
                                    case "h": {
                                        range = dur * 1000 * 60 * 60;
                                        break;
                                    }
                                    case "d": {
                                        range = dur * 1000 * 60 * 60 * 24;
                                        break;
                                    }
                                    case "s":
                                    default: {
                                        range = dur * 1000;
                                        break;
                                    }
                                }
                            }
                        }

                    } catch (NumberFormatException e) {
                        range = 0;
                    }
                }

                // if all parameters provided
                if (accessToken != null && camera != null && (!archive || (archive && timestamp != 0))) {
                    CameraId cameraId = CameraId.fromString(camera);
                    referrer = new CameraReferrer(
                            uri.toString(),
                            cameraId.getServerId(),
                            cameraId.getCameraId(),
                            "Camera Viewer", 0, 0, null, accessToken, timestamp, range);

                    LOG.debug("BTSTRP parsed uri=" + uri + ", accessToken=***" + ", cid=" + referrer.toStreamKey() + ", title=Camera Viewer, timestamp=" + timestamp + ", range=" + range + ", ");

                    found = true;
                }
            }
        }

        // && binds tighter than ||, so a found referrer, or null when no input was given, is
        // returned; anything else becomes an error referrer.
        if (url == null && referrerExtra == null || found) {
            return referrer;
        }

        return CameraReferrer.forError(url, "invalid url");
    }

    /**
     * TimerTask of the roster polling. Each run fetches the roster, unless the refresh interval
     * changed; in that case the timer is cancelled and restarted at once with the new interval. A
     * non-positive interval is rejected.
     */
    private class PositionPollTask extends TimerTask {

        private long interval;

        public PositionPollTask(long interval) {

            if (interval <= 0) {
                throw new IllegalArgumentException();
            }
            this.interval = interval;
        }

        @Override
        public void run() {
            long newInterval = getRefreshIntervalProvider().getRefreshInterval();
            if (interval != newInterval) {
                interval = newInterval;

                synchronized (rosterLock) {
                    cancelRosterTimer();
                    scheduleRosterUpdates(0);
                }
            } else {
                startRosterUpdate();
            }
        }
    }
    private View bottomPanel2;

    /**
     * Fits the overlays to the video. The loader, stub surface, buttons, PTZ layout and overlay
     * take the surface size, and the error panel takes the frame width and surface height. The
     * logo is 1/5.5 of the surface width with margins of 1/24: a 1100 px surface gives 200 px and
     * 45 px. Valid sizes are stored for applyVideoSizes; invalid ones are only logged.
     */
    @Override
    public void onSurfaceLayoutChanged(VideoLayout videoLayout, final int frameWidth, final int frameHeight, final int surfaceWidth, final int surfaceHeight) {

        if (playerRoot == null) {
            LOG.debug("mLoutPlayer is unset");
            return;
        }

        if (frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug(String.format("mIsFullscreen: %b", fullscreen));
            LOG.debug(String.format("Layout size: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));

            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // In portrait, a surface narrower than the frame sets isPlaybackSwitching. The
            // background turns black only when serverIsOnline and cameraIsOnline are both on. In landscape
            // it is always black.
            if (isPortrait) {
                if (surfaceWidth < frameWidth) {
                    isPlaybackSwitching = true;

                    if (serverIsOnline && cameraIsOnline) {
                        setBlackBackground();
                    }
                } else {
                    isPlaybackSwitching = false;

                    showPlayerBackground();
                }
            } else {
                setBlackBackground();
            }

            // A visible PTZ panel is shown again so it takes the new bounds.
            if (ptzLayout.getVisibility() == View.VISIBLE) {
                showPtz();
            }

            View[] containers = new View[]{
                    videoLoaderLayout,
                    surfaceView,
                    controlsLayout2,
                    ptzLayout.getLayout(),
                    overlayLayout
            };

            for (View container : containers) {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = surfaceWidth;
                layoutParams.height = surfaceHeight;
            }

            ViewGroup.LayoutParams layoutParams = videoErrorLayout.getLayoutParams();
            layoutParams.width = frameWidth;
            layoutParams.height = surfaceHeight;

            updateLayoutMargins();

            View viewLogo = this.findViewById(R.id.viewLogo);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewLogo.getLayoutParams();
            lp.width = (int) (surfaceWidth / 5.5f);
            lp.topMargin = surfaceWidth / 24;
            lp.rightMargin = lp.topMargin;
            viewLogo.setLayoutParams(lp);

            videoFrame.invalidate();

            LOG.debug(String.format("layout player: w = %d, h = %d", playerRoot.getWidth(), playerRoot.getHeight()));

            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;

            // Matches the overlay height to the timeline block after the next layout.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bottomPanel.getLayoutParams().height = contentLayout.getMeasuredHeight();

                    contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            applyVideoSize();
            return;
        }

        LOG.debug(String.format("Invalid sizes: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
    }

    /**
     * Player end of stream reaches the state machine as COMPLETED.
     */
    @Override
    public void onPlayerCompleted(VideoPlayer videoPlayer) {
        LOG.debug(null);
        messageHandler.sendEmptyMessage(STATE_PLAYER_COMPLETED);
    }

    public Camera getCamera2() {
        return camera;
    }

    /**
     * Not cancelable. Later closes it, and Upgrade opens the software updates screen.
     */
    public void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(getString(R.string.vUpdates_msgNewSoft, server.getName()))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.vUpdates_btnLater), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.vUpdates_btnUpgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        Intent updatesIntent = new Intent(PlayerController.this, SoftwareUpdatesController.class);
                        startActivity(updatesIntent);
                    }
                });

        builder.create().show();
    }

    /**
     * Shows the PTZ progress; resetPtzLayout hides it after a delay.
     */
    public void refreshPtz() {
        ptzLayout.showProgress();
    }

    /**
     * Finds the PTZ views. When PTZ is not allowed it hides them and returns false; otherwise it
     * sets up the panel and binds both toggle views.
     */
    private boolean setupPtzLayout() {
        hidePtzLayout = findViewById(R.id.loutHorizonalHidePtz);
        ptzLayout = (PtzLayout) findViewById(R.id.ptz_layout);
        ptzButton = findViewById(R.id.btnTopPtz);

        if (!canUsePtz()) {
            ptzLayout.setVisibility(View.GONE);
            ptzButton.setVisibility(View.GONE);

            return false;
        }

        ((TextView) findViewById(R.id.hidePtzTopText)).setTypeface(TypefaceHelper.getMediumTypeface(this));

        ptzLayout.setup(camera.getPtzFeatures(), new PtzController(getDefaultCameraContext(), this), () -> getArchiveSource());

        ptzButton.setOnClickListener(ptzClickListener);
        hidePtzLayout.setOnClickListener(ptzClickListener);

        return true;
    }

    private void updateControlVisibility() {
        // Does nothing for public cameras or when the extra controls are already hidden, then
        // clears moreControlsShown, so it acts once per shown state.
        if (!moreControlsShown || publicCamera) {
            return;
        }

        moreControlsShown = false;

        // With PTT, the alerts button is hidden and the PTT button shown. Without it, alerts are
        // shown only to owners.
        if (canUsePushToTalk()) {
            alertsButton.setVisibility(View.GONE);
            setSnapshotVisibility(View.VISIBLE);
        } else {
            alertsButton.setVisibility(publicCamera || !server.isOwner() ? View.GONE : View.VISIBLE);
            setSnapshotVisibility(View.GONE);
        }
        settingsButton.setVisibility(View.GONE);
        lessButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);

        timeText.setVisibility(View.VISIBLE);
        archiveLabel.setVisibility(playbackMode == PlayerMode.MODE_ARCHIVE ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks a resumed PTT fragment to start PTT. It is called on live PLAY and by
     * preparePushToTalk.
     */
    private void stopTalking() {

        PushToTalkFragment fragment = findPttFragment();

        if (fragment != null && fragment.isResumed()) {
            fragment.requestStartPtt();
        }
    }

    private boolean hasPendingHide() {

        // message 1 hides the player controls
        return uiHandler2.hasMessages(1);
    }

    /**
     * Stops polling under rosterLock.
     */
    private void clearRosterPending() {
        synchronized (rosterLock) {
            isLoadingArchive = false;
            cancelRosterTimer();
        }
    }

    /**
     * Cancels a PTT call in progress. It is called on STOPPING, OFFLINE and ERR.
     */
    private void startTalking() {

        PushToTalkFragment fragment = findPttFragment();

        if (fragment != null) {
            fragment.cancelCalling();
        }
    }

    /**
     * Posts or cancels the ongoing notification 46379 that marks background streaming. A shutdown
     * hook cancels it if the process exits. Cancelling removes the hook, and IllegalStateException
     * there means shutdown has already begun.
     */
    private void setBackgroundNotification(boolean value) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (value) {
            if (!notificationShown) {
                Intent notificationIntent = new Intent(this, SplashActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification notification = FcmUtils.createNotificationBuilder(this,
                        getString(R.string.camera_events_channel_event_unknown), System.currentTimeMillis(),
                        "Camera Viewer",
                        getString(R.string.vSettings_streamInBgNotificationText),
                        pendingIntent).build();

                notification.flags = Notification.FLAG_ONGOING_EVENT;

                manager.notify(46379, notification);

                shutdownHook = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        LOG.warn("Shutdown called");

                        setBackgroundNotification(false);
                    }
                });

                Runtime.getRuntime().addShutdownHook(shutdownHook);
            }
        } else {
            manager.cancel(46379);
            if (shutdownHook != null) {
                try {
                    Runtime.getRuntime().removeShutdownHook(shutdownHook);
                } catch (IllegalStateException e) {
                    // shutdown already in progress
                }
                shutdownHook = null;
            }
        }

        notificationShown = value;
    }

    private void requestVideoStream2() {
        LOG.debug(null);

        // The checks run in order: SDK ownership (skipped for WebRTC), live permission, then
        // player and canStartStream. Timers are reset and a stream requested only after all of
        // them pass.
        if (!usesWebrtc) {

            if (!ZentarixVlcPlayerSdk.get().isOwner(this)) {
                LOG.warn("VideoLayout-- request aborted, not owner");
                return;
            }
        }

        if (!canViewLive() && playbackMode == PlayerMode.MODE_LIVE) {
            messageHandler.sendEmptyMessage(STATE_PLAYER_ERR);
            return;
        }

        if (player == null || !canStartStream) {
            return;
        }

        resetTimers();

        // Cleared so that the coming PLAY plays this stream instead of requesting another.
        isSnapshotVisible = false;

        LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - doRequestVideoStream");
        // PROGRESS is posted before the asynchronous stop, so the loader shows at once.
        messageHandler.sendEmptyMessage(STATE_PLAYER_PROGRESS);

        uiHandler.removeCallbacks(pendingRestartTask);
        runPlayerOperation(2);
    }

    /**
     * Shows or hides the fullscreen controls. While loading, only force can hide them. The
     * timeline block is animated only when its visibility differs and controlsHidden still says
     * the old state. Showing also makes sure the layout is fullscreen.
     */
    private void setControlsVisible(boolean show, boolean force) {
        uiHandler2.removeMessages(1);

        if (isLoading && !force) {
            show = true;
        }

        if ((controlsLayout3.getVisibility() == View.VISIBLE) != show && (show == controlsHidden)) {
            controlsLayout3.setVisibility(View.VISIBLE);
            controlsLayout3.startAnimation(show ? timelineFadeIn : timelineFadeOut);
        }

        animateVideoContainer(show);

        controlsHidden = !show;

        showVideoButtons(show, force);
        if (show) {
            setFullscreen(true);
        }
        notifyControlsUpdate();
    }

    /**
     * Starts the poll timer: the first run comes after the delay, then one every interval.
     * Example: delay 40000 and interval 60000 poll at 40 s, 100 s, 160 s.
     */
    private void scheduleRosterUpdates(long delay) {
        if (rosterTimer != null) {
            // previous worker is still running
            return;
        }

        long interval = getRefreshIntervalProvider().getRefreshInterval();

        rosterTimer = new Timer();
        rosterTimer.schedule(new PositionPollTask(interval), delay, interval);

        LOG.debug(String.format("Roster updates have been scheduled with interval of %d ms, delay=%s", interval, String.format("%d ms", delay)));
    }

    /**
     * With a clip, true shows the replay/continue panel and keeps play hidden. Without a clip,
     * true shows play. false hides both.
     */
    private void updateTalkButtons(boolean value) {
        confirmationPanel.setVisibility(cameraSession != null && value ? View.VISIBLE : View.GONE);
        playButton.setVisibility(cameraSession != null || !value ? View.GONE : View.VISIBLE);
    }

    /**
     * Subscribes rosterListener to a fresh server list.
     */
    private void startRosterUpdate() {

        LOG.debug("Starting roster update...");
        getCameraMapHolder().subscribeServers(rosterListener);
    }

    /**
     * Saves the mode, stores the mode and level, relabels the button and rebuilds the touch
     * listener. It then requests a stream at the new level through refresh message 3.
     */
    private void applyQualityMode(int newMode, int newLevel, String modeName) {
        VideoQualitySettings.saveQuality(newMode, this);
        qualityMode.set(newMode);
        currentQuality.set(newLevel);

        qualityButton.setText(modeName);
        initTouchListener();

        sendRefreshMessage();
    }

    /**
     * Does nothing before the player root is found.
     */
    private void showPlayerBackground() {

        if (playerRoot == null) {
            return;
        }

        LOG.debug(null);

        playerRoot.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        infoPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Process lifecycle: inBackground is true from a process start until the next process stop,
     * and that stop logs that the app was minimized.
     */
    @Override
    public void onStop(LifecycleOwner owner) {

        if (inBackground) {
            LOG.debug("App in background");

            playerAnalytics.logScreenshotMinimized();

            inBackground = false;
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {

        if (inBackground) {
            return;
        }

        LOG.debug("App in foreground");

        inBackground = true;
    }

    private boolean inBackground = false;
    private Pair<Long, Long> archiveRange2 = null;

    private void setBlackBackgroundIfNeeded() {
    }

    /**
     * Example: archive at speed 4 gives "archive_4".
     */
    public String getPlaybackModeName() {
        return playbackMode == PlayerMode.MODE_LIVE ? "live"
                : String.format("archive_%d", speedSpinner.getSelectedPosition());
    }

    public Server getServer() {
        return server;
    }

    /**
     * Shows the quality sheet. The auto row gets the computed caption. The checked row is the
     * preset with the saved mode, index 1 when none matches, or the last row for auto. A tap
     * closes the sheet 150 ms later and applies the preset's mode with the row's level: auto on
     * Wi-Fi saves mode 3 and level 2, and low saves 0 and 0.
     */
    public void showQualityDialog(int selectedQualityMode) {
        updateVideoQualityInfo();

        Dialog dialog = qualityDialog;
        if (dialog != null) {
            dialog.cancel();
        }

        final List<androidx.core.util.Pair<Integer, String>> options = new ArrayList<>();
        options.addAll(presetList);
        options.set(options.size() - 1, getVideoQualityOption());

        int selected;
        if (selectedQualityMode != 3) {
            selected = 0;
            while (true) {
                if (selected >= options.size()) {
                    selected = 1;
                    break;
                }
                if (selectedQualityMode == options.get(selected).first) {
                    break;
                }
                selected++;
            }
        } else {
            selected = options.size() - 1;
        }

        qualityDialog = new ActionSheetDialog.ActionSheetBuilder(this)
                .setTitleRes(R.string.translation_quality)
                .setAdapter(new MarkedItemAdapter(this, options))
                .setChoiceMode(1)
                .setCheckedIndex(selected)
                .build();
        qualityDialog.setItemListener(new ActionSheetDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(final int position) {
                uiHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qualityDialog.cancel();

                        androidx.core.util.Pair<Integer, String> level = options.get(position);
                        androidx.core.util.Pair<Integer, String> mode = presetList.get(position);

                        applyQualityMode(mode.first, level.first, mode.second);

                        String modeName = VideoQualitySettings.getQualityName(mode.first);
                        getAnalytics().trackEvent(
                                "\u041f\u043b\u0435\u0435\u0440",
                                "\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u0432\u0438\u0434\u0435\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043e",
                                modeName);
                    }
                }, 150L);
            }
        });
        qualityDialog.show();
    }

    /**
     * Keys of the saved state. onSaveInstanceState writes the same names as literals.
     */
    private static final String CURRENT_TIME = "CURRENT_TIME";
    private static final String PLAY_ARCHIVE = "PLAY_ARCHIVE";
    private static final String DAY_INDEX = "DAY_INDEX";

    /**
     * Posted by onBufferingUpdate. They equal STATE_PLAYER_PLAY and STATE_PLAYER_BUFFERING, so
     * messageHandler runs those states.
     */
    private static final int MSG_BUFFERING_END = 0x1;
    private static final int MSG_BUFFERING_START = 0x3;

    /**
     * Release operation for runPlayerOperation; 2 loads a stream.
     */
    private static final int PLAYER_OPERATION_RELEASE = 1;

    /**
     * Static uiHandler2 of the latest instance, set in onCreate.
     */
    private static Handler mainHandler;

    /**
     * Sets volume 0 or 100. Without a player nothing changes, isMuted included.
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
    private Long requestedTime = null;

    /**
     * Only roster cameras need an access token.
     */
    @Override
    public boolean requiresToken() {
        return !publicCamera;
    }

    /**
     * Any positive percent marks the buffer as ready and turns live-mode cameraIsOnline back on. START
     * goes out once per buffering cycle; END goes out at 100 or more and clears the flag. A first
     * call at 100 sends START then END.
     */
    @Override
    public void onBufferingUpdate(final VideoPlayer videoPlayer,
                                  final float percent) {
        if (percent > 0) {
            bufferReady = true;
            if (!cameraIsOnline && playbackMode == PlayerMode.MODE_LIVE) {
                cameraIsOnline = true;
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

    /**
     * Stops and removes the PTT fragment at once, then hides the controls and unlocks the buttons.
     * Returns true when a panel was closed, and false when none was open or removal failed.
     */
    public boolean closePushToTalk() {
        final FragmentManager fm = getSupportFragmentManager();
        final PushToTalkFragment pttFragment = findPttFragment();
        if (pttFragment != null) {
            try {
                pttFragment.stopPtt();
                fm.beginTransaction()
                    .remove(pttFragment)
                    .commit();
                fm.executePendingTransactions();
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
     * Cancels the previous task and starts a new one. A cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so only the newest operation loads or releases. AsyncTask.execute
     * runs tasks one after another on a shared background thread.
     */
    synchronized void runPlayerOperation(int op) {
        if (archiveExportTask != null) {
            archiveExportTask.cancel(true);
        }

        PlayerOperationTask pot = new PlayerOperationTask();
        archiveExportTask = pot;
        pot.execute(op);
    }

    /**
     * The export fragment's range changed: the timeline narrows to it and shows it.
     */
    @Override
    public void onRangeChanged(long start, long end) {
        timeline.setVisibleRange(start, end);
        timeline.showRange(start, end);
    }

    /**
     * Hands the confirmed range to the export scenario.
     */
    @Override
    public void onExportRequested(long startTime, long endTime) {
        PlayerRangeConfirmScenario.INSTANCE.onRangeConfirmed(this, getDefaultCameraContext().getCameraId(), startTime, endTime);
    }

    public void switchToLive() {
        LOG.debug("Switch to LIVE mode!");
        setPlaybackMode(PlayerMode.MODE_LIVE);
        LOG.debug("doRequestVideoStream 4");
        requestVideoStream2();
    }

    /**
     * Tap on the player. In landscape fullscreen with PTT open, it toggles the top panel and the
     * video buttons; without PTT, it toggles all controls. Otherwise it toggles the video buttons
     * by their current visibility.
     */
    @Override
    public void onTap() {
        final PushToTalkFragment pttFragment = findPttFragment();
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
        playerAnalytics.logLand2Tap();
    }

    public void resetPtzLayout() {
        ptzLayout.hideProgressAfterDelay();
    }

    /**
     * Zoom needs a playing state and a known video size.
     */
    @Override
    public boolean isZoomEnabled() {
        boolean isSupportedDCMode = (archiveState == STATE_PLAYER_PLAY) || (archiveState == STATE_PLAYER_SHOWS_VIDEO) || (archiveState == STATE_PLAYER_PAUSED);
        boolean isVideoPlaying = videoLayout != null && videoLayout.getVideoWidth() > 0 && videoLayout.getVideoHeight() > 0;
        return isSupportedDCMode && isVideoPlaying;
    }

    /**
     * Counts only the first result after a load. Example: ERR followed by PLAY adds one error and
     * stores false.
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

    /**
     * Roster cameras only, for owners or users with ARCHIVE permission.
     */
    public boolean canViewArchive() {
        return (!publicCamera && (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.ARCHIVE)));
    }

    /**
     * Paid roster cameras, for owners or users with EVENTS permission.
     */
    public boolean canViewEvents() {
        return (!publicCamera && (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.EVENTS)) && camera.isPaid());
    }

    /**
     * The time is formatted by the caller, and the label is set on the UI thread.
     */
    public void updateTimeMark(long mark) {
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
        playerAnalytics.logLandFling();
    }

    /** The roster refresh interval, which the roster polls follow. */
    private RefreshIntervalProvider getRefreshIntervalProvider() {
        return ServiceLocator.get(RefreshIntervalProvider.class);
    }

    private PreviewManager getPreviewCache() {
        return ServiceLocator.get(PreviewManager.class);
    }

    /**
     * Makes this player's analytics the one other screens (camera settings) log player events to.
     */
    private void registerAnalytics(PlayerAnalytics analytics) {
        PlayerAnalytics.register(analytics);
    }

    /**
     * Prefixes the caller extra for tracing. A "player-caller" of "Main" with actor "parseIntent"
     * gives "Main :: parseIntent"; a missing extra gives "<unknown_activity> :: parseIntent".
     */
    @Override
    public CameraContext getCameraContext(final String actor) {
        final Intent consumedIntent = getIntent();
        String origin = consumedIntent != null ? consumedIntent.getStringExtra("player-caller") : null;
        if (origin == null || origin.isEmpty()) {
            origin = "<unknown_activity>";
        }
        origin += " :: " + actor;
        return super.getCameraContext(origin);
    }

    @Override
    public void onSideTap() {
        playerAnalytics.logLandSideTap();
    }

    public boolean isLiveMode() {
        return (playbackMode == PlayerMode.MODE_LIVE);
    }

    /**
     * With live video playing, starts PTT through stopTalking; otherwise switches to live first.
     */
    public void preparePushToTalk() {
        if (isLiveStreamActive()) stopTalking();
        else switchToLive();
    }

    /**
     * Live mode in PLAY or SHOWS_VIDEO.
     */
    public boolean isLiveStreamActive() {
        return ((playbackMode == PlayerMode.MODE_LIVE) && (archiveState == STATE_PLAYER_SHOWS_VIDEO || archiveState == STATE_PLAYER_PLAY));
    }

    /**
     * Any touch while a hide is pending restarts the 5 s timer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hasPendingHide()) {
            scheduleHideControls(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Roster cameras only. Needs owner rights, or PTZ and LIVE permission, plus the server's PTZ
     * feature and camera PTZ features other than a single CENTER.
     */
    public boolean canUsePtz() {
        if (publicCamera) {
            return false;
        }

        ServerInfo info = server.getServerInfo();
        List<CameraFeature> features = info != null ? info.getFeatures() : null;
        Collection<PtzFeature> ptzFeatures = camera.getPtzFeatures();
        List<CameraPermissionTypes> permissions = camera.getCameraPermissions();
        LOG.debug("Permissions: " + permissions);

        return (server.isOwner() || CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.PTZ, CameraPermissionTypes.LIVE))
            && (features != null && features.contains(CameraFeature.PTZ)) && (ptzFeatures != null) &&
            !ptzFeatures.isEmpty() && (ptzFeatures.size() != 1 || !ptzFeatures.contains(PtzFeature.CENTER));
    }

    /**
     * Phones change fullscreen by rotating, and onConfigurationChanged applies it. Tablets switch
     * directly and unlock the orientation 5 s later unless export is open.
     */
    void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                setOrientationLocked(true);
            }

            if (isTabletLayout()) {
                setFullscreen(true);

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

    /**
     * Roster cameras with a loaded model, owner rights or LIVE permission, and the push-to-talk
     * feature.
     */
    public boolean canUsePushToTalk() {
        if (publicCamera) {
            return false;
        }

        com.zentarix.sdk.network.data.v5.Camera camera = getDefaultCameraContext()
            .getCameraFeed()
            .getLiveData()
            .getValue();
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

    /**
     * Phone layouts tag the player root "phone"; any other tag means a tablet layout.
     */
    public boolean isTabletLayout() {
        return (!playerRoot.getTag()
            .equals("phone"));
    }

    /**
     * Posts relayout message 0 on the next global layout, then removes the listener.
     */
    public void setupLayoutListeners() {
        playerRoot.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    LOG.debug(null);
                    final Message msg = uiHandler2.obtainMessage(0);
                    uiHandler2.sendMessage(msg);

                    AppUtils.removeLayoutListener(playerRoot.getViewTreeObserver(), this);
                }
            });

        // the same layout message is also posted after a few fixed delays
        int delays[] = { 20, 200, 600, 2000 };
        for (int delay : delays) {
            final Message msg = uiHandler2.obtainMessage(0);
            if (delay > 0) {
                uiHandler2.sendMessageDelayed(msg, delay);
            } else {
                uiHandler2.sendMessage(msg);
            }
        }
    }

    /**
     * Calendar result: enables its bar again, shows the controls, moves the timeline to the chosen
     * day and logs the change. Example: index 3 before and 5 after gives delta -2.
     */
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

                    long timestamp = data.getLongExtra("timestamp", 0);
                    int delta = timeline.getSelectedDayIndex();
                    timeline.setDate(timestamp);
                    delta = -(timeline.getSelectedDayIndex() - delta);

                    playerAnalytics.logCalendarDayChanged(delta);

                    logger.debug("timeline SPAM 3");

                    timeline.reloadCurrentDay();
                }
                break;
        }
    }

    /**
     * Closes the export UI first. Otherwise it closes PTT; public cameras finish and restart the
     * start flow. A player is released through operation 1, whose end calls handleBackPress;
     * without a player the screen is left at once.
     */
    @Override
    public void onBackPressed() {
        if (isExportDialogShown()) {
            showArchiveExport(null);
        } else {
            closePushToTalk();
            if (publicCamera) {
                finish();
                getLoginScenarioHandler().runAppStartScenario(this, true);
                LOG.debug("onBackPressed: closing application");
            }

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

    /**
     * With export open outside portrait, it forces a fixed orientation and stops. Otherwise it
     * resets the loader and layout and sets the buttons by orientation. Phones then follow
     * orientation with fullscreen and unlock after 5 s, while tablets rebuild the normal layout by
     * turning fullscreen on and off.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isExportDialogShown() && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            return;
        }

        final ViewGroup.LayoutParams lp = videoLoaderLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        final Logger logger = LOG;
        logger.debug("VideoLayout - reset");
        if (videoLayout != null) {
            videoLayout.resetFrame();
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

        playerAnalytics.logOrientationChanged(isPortrait, true);
    }

    /**
     * Startup order: process observer, shared handler, duplicate-player broadcast and receiver,
     * launch intent (finishing when invalid), public camera sizes, restored state, quality, rating
     * stats, layout, views, player and the buffer-stall watcher.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.debug(null);

        ProcessLifecycleOwner.get()
            .getLifecycle()
            .addObserver(this);

        mainHandler = uiHandler2;
        // A random number plus the time, enough to tell instances apart.
        currentPlayerId = Math.random() + "@" + System.currentTimeMillis();
        // Sent before the receiver is registered; the id check would ignore it anyway.
        sendKillDuplicateBroadcast(currentPlayerId);

        try {
            registerReceiver(otherPlayerReceiver, new IntentFilter("com.extcam.cameraviewer.KILL_DUPLICATE_PLAYER"));
        } catch (Exception e) {
            LOG.warn("cannot register receiver for \"other player started\" broadcasts");
        }

        boolean launchDataValid = handleLaunchIntent(getIntent());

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
                serverId = camKey.getServerId();
                cameraId = camKey.getCameraId();
                cameraName = accessChecker.cameraName;
                // Public cameras know their size from the referrer, so the layout can use it
                // before any video arrives.
                surfaceWidth = accessChecker.width;
                surfaceHeight = accessChecker.height;

                frameWidth = surfaceWidth;
                frameHeight = surfaceHeight;
            }
        }

        if (!publicCamera) {
            if (savedInstanceState != null) {
                currentTime = savedInstanceState.getLong(CURRENT_TIME);
                setPlayArchive(savedInstanceState.getBoolean(PLAY_ARCHIVE));
                currentPosition = savedInstanceState.getInt(DAY_INDEX);
            }
        }

        if (!publicCamera) {
            incrementUsageCounter();
        }

        // qualityMode is loaded with the saved quality setting, and currentQuality is derived from
        // it.
        qualityMode.set(VideoQualitySettings.getSavedQuality(this));
        currentQuality.set(selectVideoQuality(qualityMode.get()));

        updateSuccessCounters();
        reportPlaybackStats();

        setContentView(R.layout.playback);

        AppUtils.ScreenOrientationLock.unlockOrientation(this);

        if (server != null) {
            server.getServerInfo();
        }

        initViews();

        final boolean useWebRTC = (playbackMode == PlayerMode.MODE_LIVE) && AppSettings.getUseWebrtcPlayer(this);
        setupPlayer(useWebRTC, true);

        updateSuccessCounters();

        // && binds tighter than ||, so this reads as (public camera, no access error and no access
        // token) or (not public, cameraIsOnline and cameraPaid both true).
        if (publicCamera && !accessChecker.hasError() && (accessChecker.accessToken == null) || !publicCamera && cameraIsOnline && cameraPaid) {
            watchForBufferStall();
        }

        if (archiveRange != null) {
            messageHandler.sendEmptyMessage(STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI);
        }
        getAnalytics().trackScreen(this, "\u041f\u043b\u0435\u0435\u0440 Live");

        playerAnalytics = new PlayerAnalytics(this);
        registerAnalytics(playerAnalytics);
        PlayerController playerController = this;
        // Logout events go to checkAccessToken.
        getAuthController().getLogoutLiveData().getLiveData().observe(this, logout -> playerController.checkAccessToken(logout));
    }

    /**
     * Roster cameras get the settings menu unless export is open; showArchiveExport rebuilds the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (!publicCamera && !isExportDialogShown()) {
            getMenuInflater().inflate(R.menu.player_menu, menu);
        }

        return true;
    }

    /**
     * Stops the session and unregisters the receiver. It cancels the notification, saves the stats
     * and cancels the operation, then disposes the player on a new thread and clears all handlers.
     */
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

        uiHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        uiHandler2.removeCallbacksAndMessages(null);
        archiveLoaderHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Refreshes the title and the online state for the camera in the current context. An AUTO
     * online mode counts as offline, and ON as online. destroyed makes the next roster check
     * request a stream.
     */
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

                setCameraTitle(getCameraMap().getFullName(prevCameraId));

                CameraContext newCameraContext = null;
                try {
                    newCameraContext = getCameraContext("player.onNewIntent");
                } catch (RuntimeException exc) {
                    // camera context is unavailable, keep the current state
                }

                if ((newCameraContext == null) || !newCameraContext.isCameraPresent(getCameraMapHolder())) {
                    return;
                }

                Camera newCamera = newCameraContext.getCamera();
                if (newCamera == null) {
                    return;
                }

                cameraIsOnline = (newCamera.getOnlineMode() == AutoValue.AUTO) ?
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

    /**
     * Keeps the selected day for onStart.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LOG.debug(null);

        if (!publicCamera) {
            timeline.onPause();
            lastTimelinePosition = (timeline != null) ? timeline.getSelectedDayIndex() : 0;
        }
    }
    private Lazy<CameraSdk> cameraSdkProvider = ServiceLocator.getLazy(CameraSdk.class);

    /**
     * isLockTimeExpired is read before super. On doorbell servers opened with the doorbell extra,
     * PTT opens unless the lock time had expired.
     */
    @Override
    protected void onPostResume() {
        boolean wasLockTimeExpired = isLockTimeExpired();
        super.onPostResume();
        ServerInfo info = server != null ? server.getServerInfo() : null;
        doorbellMode = info != null && info.isDoorbell();
        if (!wasLockTimeExpired && doorbellMode) {
            boolean start = getIntent().getBooleanExtra("kFromDoorbell", false);
            if (start) {
                showDoorbellPtt();
            }
        }
    }

    /**
     * Marks the SDK active and takes VLC ownership; private cameras leave if they were removed
     * from the roster. Clears the background notification, reapplies immersive mode and unmutes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LOG.debug(null);
        cameraSdkProvider.getValue().setActive(true);

        ZentarixVlcPlayerSdk.get().setOwner(this);
        if (!publicCamera) {
            if (!isCameraInRoster()) return;
            timeline.onResume();
        }

        setBackgroundNotification(false);

        if (fullscreen) {
            LOG.debug("hideStatusBar");
            hideSystemUi(this);
        }

        if (isMuted) {
            LOG.debug("soundMute(false) in onResume");
            setSoundMuted(false);
        }
        ptzLayout.hideProgress();
    }

    /**
     * Saves the time, the archive flag and the day under the keys onCreate reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("CURRENT_TIME", currentTime);
        outState.putBoolean("PLAY_ARCHIVE", playArchive);
        outState.putInt("DAY_INDEX", timeline.getSelectedDayIndex());
    }


    /**
     * Takes VLC ownership, resets the preview to grey, loads the preview and restarts playback.
     * The timeline goes to the day saved in onPause, else the current archive time, else now. A
     * stream is then requested, and roster polling and the firmware check resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug(null);
        LOG.debug("VideoLayout-- - onStart - own player");
        ZentarixVlcPlayerSdk.get().setOwner(this);

        LOG.debug("preview - null - onStart");
        previewImage.setImageBitmap(null);
        previewImage.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreyVideoBg));


        if (!publicCamera) {
            //are we still in roster and allowed to watch?
            if (!isCameraInRoster()) return;
            requestPreview(true);
        } else if (publicCamera && !accessChecker.hasError()) {
            setupLayoutListeners();
        }

        canStartStream = true;

        if (!publicCamera) { //move the timeline to the pending day, the current archive position or now
            long currentPosition;
            if (lastTimelinePosition != Integer.MAX_VALUE) {
                timeline.setSelectedDayIndex(lastTimelinePosition); //there is a pending timeline position - use it
                currentPosition = timeline.getDayStart();
                lastTimelinePosition = Integer.MAX_VALUE; //forget the pending position
            } else { //if there are no pending position, just use current one
                if (currentTime != 0) {
                    currentPosition = currentTime;
                } else if (archiveStartTime != 0) {
                    if (player != null && PlayerMode.MODE_ARCHIVE == playbackMode) {
                        // When only archiveStartTime is known, position times speed is added to
                        // it.
                        currentPosition = archiveStartTime + player.getPosition() * speedSpinner.getSelectedPosition();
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
            videoLayout.release();
        }

        LOG.debug("doRequestVideoStream 2-1, can start: " + canStartStream);
        requestVideoStream();

        if (!publicCamera) {
            // After onNewIntent, polling restarts at once.
            if (destroyed) {
                cancelRosterTimer();
                scheduleRosterUpdates(0);
            }
        }

        if (!publicCamera) {
            // Otherwise the next poll waits for the rest of the interval since the last roster.
            scheduleRosterUpdate();
            checkFirmwareUpdate();
        }
    }


    /**
     * Stops polling and the timeline. If background streaming is allowed, the stream keeps running
     * under the notification and new starts are refused. Otherwise the tick, the player and the
     * URL calls are stopped.
     */
    @Override
    protected void onStop() {
        LOG.debug(null);
        boolean throwToBackground = false;
        cameraSdkProvider.getValue().setActive(false);
        stopStreamSession();
        if (!publicCamera) {
            clearRosterPending();
            timeline.cancelUpdater();
            throwToBackground = isBackgroundStreamingAllowed();
        }

        if (throwToBackground) {
            setBackgroundNotification(true);
        } else {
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

        canStartStream = !throwToBackground;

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


    /**
     * The crop arrives as left, top, right, bottom and is passed to the player as top, left,
     * bottom, right.
     */
    @Override
    public void setCropRect(int left, int top, int right, int bottom) {
        LOG.debug(String.format("Set crop: left=%d top=%d right=%d bottom=%d", left, top, right, bottom));
        player.setCrop(top, left, bottom, right);

        playerAnalytics.logPlayerZoomed();
    }

    /**
     * PTZ is available only while live video plays; otherwise the panel closes.
     */
    public void updatePtzState() {
        boolean ptzSupported = playbackMode == PlayerMode.MODE_LIVE &&
                (archiveState == STATE_PLAYER_PLAY ||
                        archiveState == STATE_PLAYER_SHOWS_VIDEO);

        buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.PTZ, ptzSupported);
        applyActionLock(ptzButton, ptzSupported, LockAction.KEEP_LOCK);

        if (!ptzSupported) {
            hidePtz();
        }
    }

    /**
     * Only logs the command.
     */
    public void sendPtzCommand(String strCommand) {
        playerAnalytics.logPtzUiTap(strCommand);
    }

    /**
     * Snapshot target: succeeds only when the player reports success and the file exists.
     */
    @Override
    public boolean accept(File file) {
        LOG.debug("VideoLayout-- - snapshot");
        boolean taken = false;
        String path = file.getAbsolutePath();
        if (player != null && player.takeSnapshot(path, 0, 0)) {
            taken = file.exists();
        }
        LOG.debug("Snapshot taken: " + taken);
        if (taken) {
            playerAnalytics.logPlayerScreenshot("inapp");
        }
        return taken;
    }

    /**
     * Without speed-up support, speeds above 1 go back to 1 with a message. With it, the stream is
     * marked stale and an available archive is requested at the new speed, and the speed analytics
     * track the day of the last increase.
     */
    @Override
    public void onSpeedChanged(int speed) {
        LOG.debug("onArchivePosition onArchiveSpeedSelected: " + speed);
        if (archiveReady) {
            isSnapshotVisible = true;
            if (PlayerMode.MODE_ARCHIVE == playbackMode) {
                LOG.debug(String.format("Retry request with new speed = %d", speedSpinner.getSelectedPosition()));
                LOG.debug("doRequestVideoStream 11");
                if (archiveAvailable) {
                    requestVideoStream2();
                }

                if (speedSpinner.getSelectedPosition() == 1) {
                    int curDay = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + pendingVisibilityMode + ", mSelectedDayIndex: " + curDay);

                    if (pendingVisibilityMode != Integer.MAX_VALUE && pendingVisibilityMode != curDay) {
                        playerAnalytics.logArchiveSpeedReset();
                        pendingVisibilityMode = Integer.MAX_VALUE;
                    }
                } else {
                    pendingVisibilityMode = timeline.getSelectedDayIndex();
                    LOG.debug("PLANL RESET mArchiveRateIncreasedDayIndex: " + pendingVisibilityMode);
                }
            }
        } else {
            if (speed > 1) { //show warning and return back to normal speed
                speedSpinner.selectSpeed(1);
                showMessageDialog("", getString(R.string.errMsgNoArcSpeed));
            }
        }
    }

    /**
     * Public cameras with a failed referrer stay on the error.
     */
    @Override
    public void onSurfaceReady(VideoLayout layout) {
        if (player != null && (!publicCamera || !accessChecker.hasError())) {
            LOG.debug("VideoLayout-- - onSurfaceReady");
            messageHandler.sendEmptyMessageDelayed(STATE_PLAYER_SHOWS_VIDEO, 200L);
        }
    }

    /**
     * Archive position from the position request: moves the time, the spinner and the labels.
     */
    @Override
    public void onArchivePosition(VideoSurface.ArchivePosition record) {
        LOG.debug(String.format("onArchivePosition position: %s, duration: %d, actualSpeed: %d, requestedSpeed: %d",
                new Date(record.getTime()).toString(), record.getDuration(), record.getActualSpeed(), record.getRequestedSpeed()));
        setPlaybackTime(record.getTime());
        speedSpinner.updatePosition(record);
        onArchiveSeek();
    }

    /**
     * After PTT closes: hides its panel, hides the controls at once, unlocks the buttons and
     * resets the margins.
     */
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

    private boolean isHardwareDecodeDisabled() {
        return false;
    }

    /**
     * Listener of the bottom bar adapter.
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
        /**
         * 1 releases and 2 loads; onPostExecute reads it.
         */
        private int operation = -1;

        @Override
        protected void onPreExecute() {
        }

        /**
         * STOPPING is posted first so the UI shows the wait text. The player is then stopped here,
         * off the main thread, and errors are logged.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            operation = params[0];

            Message msg = messageHandler.obtainMessage(STATE_PLAYER_STOPPING,
                    operation == 1 ? 1 : 0, 0);
            messageHandler.sendMessage(msg);

            LOG.debug("VideoLayout-- - Stop player async - stop()");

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

        /**
         * Release: tears the player down, sets RESULT_OK and leaves. Load: skipped for an
         * unavailable archive record; otherwise it sets the time, prepares the layout, checks the
         * network, sets rotation and fetches the URL for the engine. The URL callback drops
         * results when not resumed or when paused.
         */
        @Override
        protected void onPostExecute(Void result) {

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

                if (playbackMode == PlayerMode.MODE_ARCHIVE && !archiveAvailable) {
                    LOG.debug("archive-update archive mode & no archive avaliable");
                } else {
                    if (!publicCamera) {
                        // Live starts at now, archive at currentTime.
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
                        if (!NetworkReceiver.isConnected()) {
                            LOG.debug("STATE_PLAYER_ERR2");
                            Message message = Message.obtain(messageHandler, STATE_PLAYER_ERR,
                                    getString(R.string.errNoInternetDefault));
                            messageHandler.sendMessage(message);
                        } else {
                            // Lets the next PLAY or ERR count toward the stats.
                            anySuccess = false;

                            if (!publicCamera) {
                                updateTitle();
                                int angle;
                                synchronized (cameraLock) {
                                    angle = camera.getRotationAngle();
                                }
                                LOG.debug("setting video rotation " + angle);
                                // Only 180 degrees is applied to the player.
                                if (angle == 180) {
                                    LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - setRotation()");
                                    player.setRotation(angle);
                                }
                            }
                            LOG.debug("VideoLayout-- - OPERATION_MEDIA_LOAD - load()");
                            if (usesWebrtc) {
                                requestWebrtcUrl();
                            } else {
                                CallStatusListener<VideoUrl> video2Callback =
                                        new CallStatusListener<VideoUrl>() {
                                            @Override
                                            public void onChanged(NetworkCall<VideoUrl> call,
                                                                  CallStatus callStatus,
                                                                  VideoUrl videoUrl, NetworkError error) {
                                                if (player == null || !PlayerController.this.getLifecycle().getCurrentState()
                                                        .isAtLeast(Lifecycle.State.RESUMED)) {
                                                    return;
                                                }
                                                if (callStatus.isCompleted()) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (isPlaying.get()) {
                                                                LOG.debug("stream is ready, but player paused");
                                                                return;
                                                            }
                                                            if (callStatus == CallStatus.SUCCEEDED) {
                                                                loadArchiveUrl(videoUrl.getUrl());
                                                            } else if (callStatus == CallStatus.FAILED) {
                                                                LOG.error("FLV URL ERROR: " + String.valueOf(error));
                                                                Message message = Message.obtain(messageHandler, STATE_PLAYER_ERR,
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
                        messageHandler.sendEmptyMessage(STATE_PLAYER_ERR);
                    }
                }
            }
            // Clears the field only when no newer task has replaced it.
            if (archiveExportTask == this) {
                archiveExportTask = null;
            }
        }
    }

    /**
     * Returns 2 for any size.
     */
    public static int getSampleSize(Context context, int camWidth, int camHeight) {
        return 2;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }
}
