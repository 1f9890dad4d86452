package com.zentarix.client.ui.player;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.DefaultLifecycleObserver;
import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.networkcall.NetworkCall;

import kotlin.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import locator.ServiceLocator;
import logging.Logger;
import network.NetworkReceiver;
import panzoom.PanZoomController;
import camera.referrer.CameraReferrer;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoStream;

public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener, FileSelector,
        VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener, VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener, VideoStream.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static final Logger LOG = (Logger) ServiceLocator.get(Logger.class);

    /**
     * These are msg.what codes for messageHandler and must stay distinct. STOPPING is 8, out of
     * order with its neighbours.
     */
    private static final int STATE_PLAYER_PROGRESS = 0;
    private static final int STATE_PLAYER_PLAY = 1;
    private static final int STATE_PLAYER_PAUSED = 2;
    private static final int STATE_PLAYER_BUFFERING = 3;
    private static final int STATE_PLAYER_COMPLETED = 4;
    private static final int STATE_PLAYER_ERR = 5;
    private static final int STATE_PLAYER_STOPPING = 8;
    private static final int STATE_PLAYER_OFFLINE = 6;
    private static final int STATE_PLAYER_SHOWS_VIDEO = 7;
    private static final int STATE_PLAYER_SAVE_TO_GALLERY = 9;
    private static final int STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI = 10;

    /**
     * Calls in this list are cancelled when the archive export UI is shown.
     */
    private List<NetworkCall<?>> pendingCalls = new ArrayList<NetworkCall<?>>(2);

    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;

    private Camera camera = null;

    /**
     * Volatile so writes from other threads are seen by the handler thread.
     */
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;

    private boolean playArchive = false;

    private long currentTime = 0;

    private Pair<Long, Long> archiveRange = null;

    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(new FeatureSelectionListener());

    private TextView errorText;
    private Button actionButton;
    private View emptyStateView;
    private ViewGroup videoContainer;
    private FrameLayout videoFrame;

    private VideoLayout videoLayout;

    private VideoPlayer player;

    private ImageView previewImage;
    private RelativeLayout archiveLayout;

    private View activePlayerView;
    private TextView durationView;
    private ViewGroup bottomContainer;
    private ImageButton pauseButton;
    private ImageButton backButton;
    private ImageButton snapshotButton;

    /**
     * Holds the msg.what of the last state the handler processed.
     */
    protected int archiveState;

    /**
     * Set while the player is buffering
     */
    private boolean buffering;

    // number of attempts to load the stream
    private int currentSpeedIndex;

    private boolean fullscreen = false;

    /**
     * Guards firstFrameTime.
     */
    private final Object frameTimeLock = new Object();

    private long firstFrameTime = 0l;

    private AtomicBoolean errorPending = new AtomicBoolean(false);

    private boolean publicCamera = false;

    protected boolean isLoading = false;

    private CameraReferrer accessChecker;

    protected boolean firstStateReported = true;
    protected boolean isVisible = true;

    /**
     * When set outside fullscreen, most states switch to the black background.
     */
    private volatile boolean isPlaybackSwitching;

    private boolean controlsHidden = false;
    private boolean autoHideEnabled = false;

    private VideoStream archivePositionRequest;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity. Each
     * message's what becomes archiveState, and buffering is cleared before the state is applied.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            buffering = false;

            LOG.debug("msg.what = "+msg.what);

            archiveState = msg.what;

            // PAUSED counts as playing, so the snapshot stays available on a paused frame.
            boolean isPlaying = msg.what == STATE_PLAYER_PLAY || msg.what == STATE_PLAYER_SHOWS_VIDEO || msg.what == STATE_PLAYER_PAUSED;

            buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.Snapshot, isPlaying);
            applyActionLock(snapshotButton, isPlaying, LockAction.KEEP_LOCK);

            // PTT is disabled only for ERR, OFFLINE and STOPPING. Loading and buffering keep it
            // enabled.
            buttonAdapter.setFeatureEnabled(PlayerButtonAdapter.Feature.PTT, msg.what != STATE_PLAYER_ERR && msg.what != STATE_PLAYER_OFFLINE && msg.what != STATE_PLAYER_STOPPING);
            // Requires a play state other than PAUSED and a non-null player that reports it is
            // playing. A null player disables the buttons.
            setButtonsEnabled((isPlaying && msg.what != STATE_PLAYER_PAUSED) && (player != null && player.isPlaying()));

            boolean needImageVisible = msg.what == STATE_PLAYER_PLAY || msg.what == STATE_PLAYER_SHOWS_VIDEO ||
                    msg.what == STATE_PLAYER_PAUSED || msg.what == STATE_PLAYER_BUFFERING ||
                    msg.what == STATE_PLAYER_SAVE_TO_GALLERY || msg.what == STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI;

            hideOverlay(needImageVisible);

            // The lock overlay survives only while frames are being shown. Every other state
            // removes it.
            if (msg.what != STATE_PLAYER_SHOWS_VIDEO) {
                hideLockOverlay();
            }

            LOG.debug("BACKPRS_HUNT state: " + msg.what);

            switch (msg.what) {

                case STATE_PLAYER_PROGRESS:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_PROGRESS");

                    // Only the first attempt of a loading round sets up the loading UI. Repeated
                    // attempts keep the text and progress as they are.
                    if (currentSpeedIndex == 0) {
                        if (!fullscreen && isPlaybackSwitching) {
                            setBlackBackground();
                        }

                        if (autoRotate || PlayerMode.MODE_ARCHIVE == playbackMode) {
                            setProgressVisibility(View.VISIBLE, View.VISIBLE);
                            archiveLayout.setVisibility(View.GONE);
                        }

                        durationView.setText(getString(R.string.vPlayer_txtVideoLoading));
                    }

                    // Counts loading attempts, not speed. Live mode with autoRotate off re-posts
                    // PROGRESS every 500 ms. The first message takes the count from 0 to 1 and the
                    // third from 2 to 3. The third then resets it and posts OFFLINE, so OFFLINE
                    // arrives about 1.5 s after the first PROGRESS. If cameraPaid is false, the
                    // first message already goes to OFFLINE.
                    currentSpeedIndex++;
                    LOG.debug(String.format("Video stream loading, attempt:%d failed", currentSpeedIndex));

                    setControlsEnabled(false, false);

                    if (playbackMode == PlayerMode.MODE_LIVE && !autoRotate) {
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
                    previewImage.setImageBitmap(null);
                    AppUtils.setBackground(previewImage, null);

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    archiveLayout.setVisibility(View.GONE);

                    setControlsEnabled(true, false);

                    resumePlayback();

                    // Records the time of the first PLAY only. Later PLAY messages keep the
                    // earlier value. The write is guarded by frameTimeLock.
                    synchronized (frameTimeLock) {
                        if (firstFrameTime == 0) {
                            // register the time
                            firstFrameTime = System.currentTimeMillis();
                        }
                    }

                    isLoading = false;
                    isVisible = true;

                    // In live mode a successful PLAY calls stopTalking. STOPPING, OFFLINE and ERR
                    // call startTalking.
                    if (playbackMode == PlayerMode.MODE_LIVE) {
                        stopTalking();
                    }
                    break;
                case STATE_PLAYER_PAUSED:
                    updateTitle();
                    LOG.debug("STATE_PLAYER_PAUSED");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    archiveLayout.setVisibility(View.GONE);
                    setControlsEnabled(true, false);

                    pausePlayer();

                    isLoading = true;
                    break;
                case STATE_PLAYER_STOPPING:
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_STOPPING");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    durationView.setText(getString(R.string.vProgress_txtWaitNote));

                    if (autoRotate) {
                        setProgressVisibility(View.VISIBLE, View.VISIBLE);
                        archiveLayout.setVisibility(View.GONE);
                    }

                    // Retries only when arg1 is zero or negative and the archive fragment at
                    // currentTime is incomplete. Clearing isVisible allows one retry, until the
                    // next PLAY sets it true again.
                    if (msg.arg1 <= 0 && archivePositionRequest != null && archivePositionRequest.isIncomplete(currentTime)) {
                        // incomplete archive fragment has been detected
                        LOG.debug("incomplete fragment detected");
                        if (isVisible) {
                            LOG.debug("incomplete fragment do retry");
                            isVisible = false;
                            LOG.debug("doRequestVideoStream 2-3");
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

                    buffering = true;

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    durationView.setText(getString(R.string.vPlayer_txtVideoBuffering));

                    if (autoRotate) {
                        setProgressVisibility(View.VISIBLE, View.VISIBLE);
                        archiveLayout.setVisibility(View.GONE);
                    }

                    isLoading = false;
                    break;
                case STATE_PLAYER_COMPLETED:
                    LOG.debug("STATE_PLAYER_COMPLETED");

                    // Removes a queued restart so it cannot fire after playback has completed.
                    uiHandler.removeCallbacks(pendingRestartTask);

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    archiveLayout.setVisibility(View.GONE);

                    setControlsEnabled(false, true);
                    // Archive mode moves on to the next record with a fresh attempt count. Live
                    // mode reconnects or reports an error.
                    if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                        currentSpeedIndex = 0;
                        playNextRecord();
                    } else if( playbackMode == PlayerMode.MODE_LIVE) {
                        // && binds tighter than ||. A public camera reconnects only while the
                        // referrer check has no error. A private one reconnects only when
                        // autoRotate and cameraPaid are both set.
                        if (publicCamera && !accessChecker.hasError() ||
                                (!publicCamera && autoRotate && cameraPaid)) {

                            // COMPLETED does not increment the counter. It only reaches 3 through
                            // PROGRESS, and PLAY or SHOWS_VIDEO set it back to 0.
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
                case STATE_PLAYER_OFFLINE:
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_OFFLINE");

                    currentSpeedIndex = 0;

                    if (!fullscreen) {
                        showPlayerBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    archiveLayout.setVisibility(View.VISIBLE);
                    boolean showActionButton = false;
                    // The error and URL from the referrer check are appended only when the error
                    // text is non-null.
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
                        // Without autoRotate, shows a status or 403 message. With autoRotate on an
                        // unpaid camera, shows the lock. Otherwise only the failed result is
                        // recorded.
                        if (autoRotate || cameraPaid) {
                            if (!autoRotate) {
                                showActionButton = !canViewLive();
                                if (showActionButton) {
                                    errorText.setText(R.string.msgLive403);
                                } else {
                                    String durationText = AppUtils.buildCameraStatusText(camera, getCameraMapHolder(), PlayerController.this, false);
                                    if (durationText.length() > 0) {
                                        errorText.setText(camera.isConnected() || camera.isImitatingOffline()
                                                ? getString(R.string.msgCameraStatus, durationText)
                                                : getString(R.string.vSettings_txtMonitorStatusDescriptionDisconnected));
                                    } else {
                                        // no camera status text available
                                        errorText.setText(R.string.vPlayer_txtVideoLoading);
                                    }
                                }
                            } else if (!cameraPaid) {
                                // Unpaid cameras keep the progress view and hide the error panel
                                // so the lock is shown instead.
                                setProgressVisibility(View.VISIBLE, View.GONE);
                                archiveLayout.setVisibility(View.GONE);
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
                        errorText.setText(getString(R.string.errNoInternetDefault));
                    }

                    // The action button appears only when live viewing is denied and archive
                    // viewing is allowed.
                    actionButton.setVisibility(showActionButton && canViewArchive() ? View.VISIBLE : View.GONE);

                    setControlsEnabled(false, true);
                    isLoading = false;

                    LOG.debug("STATE_PLAYER_OFFLINE - error: " + errorText.getText());

                    break;
                case STATE_PLAYER_ERR: {
                    startTalking();
                    updateTitle();

                    LOG.debug("STATE_PLAYER_ERR");

                    // Clearing autoRotate changes later handling. In live mode, PROGRESS enters
                    // the 500 ms retry loop. COMPLETED on a private camera goes to OFFLINE instead
                    // of reconnecting.
                    autoRotate = false;

                    recordPlaybackResult(false);

                    currentSpeedIndex = 0;

                    if (!fullscreen) {
                        showPlayerBackground();
                    }

                    setProgressVisibility(View.GONE, View.VISIBLE);
                    archiveLayout.setVisibility(View.VISIBLE);

                    if (errorPending.get()) {
                        boolean canViewLive = canViewLive();
                        if (canViewLive) {
                            // msg.obj must be a String or null here, otherwise the cast throws.
                            // Null falls back to the generic video error text.
                            String errorCode = (String) msg.obj;
                            errorText.setText(errorCode == null ? getString(R.string.msgVideoError) : errorCode);
                        } else {
                            errorText.setText(R.string.msgLive403);
                        }
                        actionButton.setVisibility(!canViewLive && canViewArchive() ? View.VISIBLE : View.GONE);
                    } else {
                        // Without a pending error, INVISIBLE hides the error panel while keeping
                        // its space in the layout.
                        archiveLayout.setVisibility(View.INVISIBLE);
                    }

                    setControlsEnabled(false, true);

                    isLoading = false;

                    break;
                }

                case STATE_PLAYER_SHOWS_VIDEO:
                    LOG.debug("STATE_PLAYER_SHOWS_VIDEO");

                    currentSpeedIndex = 0;
                    activePlayerView.setBackground(null);
                    break;
                case STATE_PLAYER_SAVE_TO_GALLERY:

                    updateTitle();

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }
                    setProgressVisibility(View.VISIBLE, View.GONE);

                    loadPreview(true, true);

                    archiveLayout.setVisibility(View.GONE);

                    pauseButton.setVisibility(View.GONE);

                    backButton.setVisibility(View.GONE);
                    // Dereferences player without a null check, so this state must only arrive
                    // after a player exists.
                    player.pause();
                    setPlayerPaused(true);
                    uiHandler.removeCallbacks(pendingRestartTask);
                    isLoading = true;
                    break;
                case STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI:
                    LOG.debug("STATE_PLAYER_PAUSED_TO_SHOW_ARCHIVE_EXPORT_UI");

                    if (!fullscreen && isPlaybackSwitching) {
                        setBlackBackground();
                    }

                    setProgressVisibility(View.GONE, View.GONE);
                    archiveLayout.setVisibility(View.GONE);

                    backButton.setVisibility(View.VISIBLE);

                    pausePlayer();

                    // Drops any queued PROGRESS retry so the loading loop cannot take over the
                    // screen while the export UI is shown.
                    messageHandler.removeMessages(STATE_PLAYER_PROGRESS);

                    showArchiveExport(archiveRange);

                    // Cancels every pending call but leaves the list as it is. A call cancelled
                    // here stays in pendingCalls.
                    for (NetworkCall<?> call : pendingCalls) {
                        call.cancel();
                    }
                    // Cleared only after showArchiveExport has received the range.
                    archiveRange = null;
                    playArchive = false;

                    break;
                default:
                    break;
            }
            LOG.debug("State changed: "+archiveState);
            updatePtzState();

            // Null means no fixed button visibility for this state. Then only PLAY acts: the first
            // PLAY passes false for the placeholder, and later ones pass true.
            Boolean showButtons = getVideoButtonsState(archiveState);
            if (showButtons == null) {
                if(archiveState == STATE_PLAYER_PLAY) {
                    boolean canShowPlaceholder = !firstStateReported;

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

    private long clockDelayMillis = 0;

    private long lastProgressTime = 0;

    private long lastReloadTimeMillis = 0;

    private AtomicInteger maxRetries = new AtomicInteger(3);
    private AtomicInteger currentQuality = new AtomicInteger(2);

    private long lastSampleTimeMillis = 0;
    private long lastPlayedTotal = 0;

    private Handler uiHandler = new Handler();
}
