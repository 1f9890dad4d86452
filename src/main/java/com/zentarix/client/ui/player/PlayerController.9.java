package com.zentarix.client.ui.player;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import camera.CameraId;
import com.extcam.cameraviewer.R;
import com.zentarix.client.model.CameraContext;
import com.zentarix.client.services.firebase.fcm.FcmUtils;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.SoftwareUpdatesController;
import com.zentarix.client.ui.SplashActivity;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.ui.VideoQualitySettings;
import com.zentarix.client.ui.player.ptt.PushToTalkFragment;
import com.zentarix.client.widget.ActionSheetDialog;
import com.zentarix.client.widget.MarkedItemAdapter;
import com.zentarix.client.widget.archivespeedspinner.ArchiveSpeedSpinnerController;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.PublicCameraInfo;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import locator.ServiceLocator;
import logging.Logger;
import panzoom.PanZoomController;
import camera.referrer.CameraReferrer;
import kotlin.Pair;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurface;

public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener, FileSelector,
        VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener, VideoPlayer.BufferingListener,
        VideoPlayer.CompleteListener,
        VideoSurface.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController,
        ArchiveExportRangeFragment.ArchiveExportRangeListener {

    private static final Logger LOG = ((Logger) ServiceLocator.get(Logger.class));

    private volatile boolean autoRotate = true;
    private volatile boolean isPlaybackSwitching;

    TimeRange cameraSession;

    private ImageButton alertsButton;
    private ImageButton eventsButton;
    private ImageButton archiveModeButton;

    private View controlsView;
    private View infoPanel2;
    private View infoPanel;
    private View rightPanel;
    private RelativeLayout controlsLayout2;
    private RelativeLayout overlayLayout;
    private View bottomPanel;
    private View emptyStateView;

    private LinearLayout contentLayout;
    private ActionSheetDialog qualityDialog;

    private ImageButton backButton;

    private ViewGroup videoContainer;

    private View archiveCompleteOverlay;

    /**
     * Sources are tried in a fixed order, and the first that yields a referrer wins: the public
     * camera error flag, the current camera context, a store-style URL with a referrer parameter,
     * the "referrer" extra, and finally a deep link URI with accessToken and camera.
     */
    private CameraReferrer parseLaunchIntent(Intent intent) {
        if (intent.getBooleanExtra("publicCameraError", false)) {
            String publicCameraUrl = intent.getStringExtra("publicCameraUrl");
            return CameraReferrer.forError(publicCameraUrl, "kPublicCameraError=true");
        }

        // A runtime failure while reading the camera context falls through to URL and extra
        // parsing instead of ending the launch.
        try {
            CameraContext context = getCameraContextFor("checkIfCameraReference");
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
            // With no intent data, getData() is null; the exception is logged and swallowed, and
            // url stays null.
            url = intent.getData().getSchemeSpecificPart();

            // Both markers must be present. The referrer value is everything after the first "="
            // that follows "referrer", e.g. "...&referrer=abc" yields "abc".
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
            // The last path segment picks the mode. Only "archive", in any case, parses timestamp
            // and range; everything else is handled as live.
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
                        // The timestamp parameter is in seconds and is stored in milliseconds,
                        // e.g. 1500 becomes 1,500,000. A missing parameter makes Long.parseLong
                        // throw NumberFormatException, which leaves timestamp at 0.
                        timestamp = Long.parseLong(ts) * 1000;

                        String time = uri.getQueryParameter("range");

                        if (time != null) {
                            // matches() needs the whole value to be a number followed by a unit,
                            // e.g. "2h" gives 2 * 3,600,000 = 7,200,000 ms. Units are
                            // case-sensitive, so "2H" is read as 2 seconds. A value that doesn't
                            // match leaves range at 0.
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
                        // Only range is reset here; a timestamp parsed before the failure is kept.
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

                    // The token is masked so it never reaches the log.
                    LOG.debug("BTSTRP parsed uri=" + uri + ", accessToken=***" + ", cid=" + accessChecker.toStreamKey() + ", title=Camera Viewer, timestamp=" + timestamp + ", range=" + range + ", ");

                    found = true;
                }
            }
        }

        // Because && binds tighter than ||, this returns the parsed referrer whenever something
        // was found. It returns null when the intent carried neither a URL nor a referrer extra. A
        // URL or extra that could not be parsed ends in an error referrer.
        if (url == null && referrerExtra == null || found) {
            return referrer;
        }

        return CameraReferrer.forError(url, "invalid url");
    }

    /**
     * Runs on the Timer's own background thread, so roster loads and rescheduling happen off the
     * main thread.
     */
    private class PositionPollTask extends TimerTask {

        private long interval;

        public PositionPollTask(long interval) {

            // Timer.schedule rejects a non-positive period, so the check fails here, before any
            // timer exists.
            if (interval <= 0) {
                throw new IllegalArgumentException();
            }
            this.interval = interval;
        }

        @Override
        public void run() {
            long newInterval = getDeviceInfo().getUpdateInterval();
            // When the configured interval changes, the timer is rebuilt with delay 0 so the new
            // period applies. This tick skips the roster load, and the new task's first run
            // performs it. This relies on cancelRosterTimer clearing rosterTimer, because
            // scheduleRosterUpdates returns early while a timer is set.
            if (interval != newInterval) {
                interval = newInterval;

                // Held so clearRosterPending cannot interleave with the cancel-and-reschedule
                // pair.
                synchronized (rosterLock) {
                    cancelRosterTimer();
                    scheduleRosterUpdates(0);
                }
            } else {
                startRosterUpdate();
            }
        }
    }

    // View references
    private PtzLayout ptzLayout;
    private FrameLayout videoLayout2;
    private FrameLayout controlsLayout3;

    private ViewGroup bottomContainer;
    private ImageButton landscapeButton;
    private View hidePtzLayout;

    private List<androidx.core.util.Pair<Integer, String>> presetList;

    private TextView timeText;
    private TextView dateView;

    private RelativeLayout playerRoot;
    private View bottomPanel2;
    private ArchiveSpeedSpinnerController speedSpinner;
    private TextView archiveLabel;
    private TextView bitrateView;

    private ImageButton archiveButton2;
    private RelativeLayout archiveLayout;

    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;

    private VideoLayout videoLayout;
    private VideoPlayer player;
    private SurfaceView surfaceView;

    private CameraReferrer accessChecker;

    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;
    private Server server = null;
    private Camera camera = null;
    private boolean fullscreen = false;
    private boolean isSnapshotVisible = false;
    private boolean isLoadingArchive;

    @Override
    public void onSurfaceLayout(VideoLayout videoLayout, final int frameWidth, final int frameHeight, final int surfaceWidth, final int surfaceHeight) {

        if (playerRoot == null) {
            LOG.debug("mLoutPlayer is unset");
            return;
        }

        // Any zero or negative size skips the whole pass and is only logged, so the previously
        // stored sizes stay in effect.
        if (frameWidth > 0 && frameHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            LOG.debug(String.format("mIsFullscreen: %b", fullscreen));
            LOG.debug(String.format("Layout size: %dx%d (%dx%d)", frameWidth, frameHeight, surfaceWidth, surfaceHeight));

            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // In portrait, a surface narrower than the frame sets isPlaybackSwitching. The
            // background turns black only when autoScale and autoRotate are both on. In landscape
            // it is always black.
            if (isPortrait) {
                if (surfaceWidth < frameWidth) {
                    isPlaybackSwitching = true;

                    if (autoScale && autoRotate) {
                        setBlackBackground();
                    }
                } else {
                    isPlaybackSwitching = false;

                    showPlayerBackground();
                }
            } else {
                setBlackBackground();
            }

            if (ptzLayout.getVisibility() == View.VISIBLE) {
                showPtz();
            }

            // These overlays take the video surface size so controls and PTZ line up with the
            // picture rather than the whole frame.
            View[] containers = new View[]{
                    bottomContainer,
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

            ViewGroup.LayoutParams layoutParams = archiveLayout.getLayoutParams();
            layoutParams.width = frameWidth;
            layoutParams.height = surfaceHeight;

            updateLayoutMargins();

            View viewLogo = this.findViewById(R.id.viewLogo);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewLogo.getLayoutParams();
            // The logo scales with the surface. A 1080 px wide surface gives a width of 196 px
            // (1080 / 5.5) and top and right margins of 45 px (1080 / 24).
            lp.width = (int) (surfaceWidth / 5.5f);
            lp.topMargin = surfaceWidth / 24;
            lp.rightMargin = lp.topMargin;
            viewLogo.setLayoutParams(lp);

            videoLayout2.invalidate();

            LOG.debug(String.format("layout player: w = %d, h = %d", playerRoot.getWidth(), playerRoot.getHeight()));

            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;

            // bottomPanel can copy the height only after contentLayout is measured. The listener
            // removes itself, so each registration runs once.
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

    @Override
    public void onPlayerReady(VideoPlayer videoPlayer) {
        LOG.debug(null);
        messageHandler.sendEmptyMessage(4);
    }

    public Camera getCamera2() {
        return camera;
    }

    private int frameWidth;
    private int frameHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    public void showUpdateDialog() {

        com.afollestad.materialdialogs.a_2 builder = new com.afollestad.materialdialogs.a_2(this);

        // server must be non-null, because its name goes into the message. "Later" only closes the
        // dialog; "Upgrade" also opens SoftwareUpdatesController.
        builder
                .j(getString(R.string.vUpdates_msgNewSoft, server.getName()))
                .h(false)
                .l(getString(R.string.vUpdates_btnLater), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .o(getString(R.string.vUpdates_btnUpgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                        Intent updatesIntent = new Intent(PlayerController.this, SoftwareUpdatesController.class);
                        startActivity(updatesIntent);
                    }
                });

        builder.g().show();
    }

    private boolean notificationShown = false;

    public void refreshPtz() {
        ptzLayout.showProgress();
    }

    private boolean setupPtzLayout() {
        hidePtzLayout = findViewById(R.id.loutHorizonalHidePtz);
        ptzLayout = (PtzLayout) findViewById(R.id.ptz_layout);
        emptyStateView = findViewById(R.id.btnTopPtz);

        // Without PTZ support, both the panel and its toggle are hidden, nothing is wired up and
        // false is returned.
        if (!canUsePtz()) {
            ptzLayout.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.GONE);

            return false;
        }

        ((TextView) findViewById(R.id.hidePtzTopText)).setTypeface(TypefaceHelper.getMediumTypeface(this));

        ptzLayout.setup(camera.getPtzFeatures(), new PtzController(getApiService(), this), () -> getArchiveSource());

        emptyStateView.setOnClickListener(ptzClickListener);
        hidePtzLayout.setOnClickListener(ptzClickListener);

        return true;
    }

    private void updateControlVisibility() {
        // Does nothing for public cameras or when the controls are already shown, then clears
        // controlsHidden2, so it acts once per hidden state.
        if (!controlsHidden2 || publicCamera) {
            return;
        }

        controlsHidden2 = false;

        // With push-to-talk, the alerts button gives way to the snapshot button. Otherwise alerts
        // show only to the server owner.
        if (canUsePushToTalk()) {
            alertsButton.setVisibility(View.GONE);
            setSnapshotVisibility(View.VISIBLE);
        } else {
            alertsButton.setVisibility(publicCamera || !server.isOwner() ? View.GONE : View.VISIBLE);
            setSnapshotVisibility(View.GONE);
        }
        eventsButton.setVisibility(View.GONE);
        archiveModeButton.setVisibility(View.GONE);
        archiveButton2.setVisibility(View.VISIBLE);

        timeText.setVisibility(View.VISIBLE);
        archiveLabel.setVisibility(playbackMode == PlayerMode.MODE_ARCHIVE ? View.VISIBLE : View.GONE);
    }

    private void stopTalking() {

        PushToTalkFragment fragment = findPttFragment();

        if (fragment != null && fragment.q1()) {
            fragment.requestStartPtt();
        }
    }

    private boolean hasPendingHide() {

        // message 1 hides the player controls
        return uiHandler2.hasMessages(1);
    }

    private void clearRosterPending() {
        // Under rosterLock, so resetting the flag and cancelling the timer happen together with
        // respect to the poll task.
        synchronized (rosterLock) {
            isLoadingArchive = false;
            cancelRosterTimer();
        }
    }

    private void startTalking() {

        PushToTalkFragment fragment = findPttFragment();

        if (fragment != null) {
            fragment.cancelCalling();
        }
    }

    private void setBackgroundNotification(boolean value) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (value) {
            // notificationShown stops a second notification and a second shutdown hook from being
            // added while one is already shown.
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

                // Assigning replaces all other flags; FLAG_ONGOING_EVENT keeps the user from
                // swiping the notification away.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                // cancel() below must use this same id, or the notification stays.
                manager.notify(46379, notification);

                Thread shutdownHook = new Thread(new Runnable() {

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
        }

        notificationShown = value;
    }

    private void requestVideoStream2() {
        LOG.debug(null);

        // The checks run in order: SDK ownership (skipped while dragging), live permission, then
        // player and canStartStream. Timers are reset and a stream requested only after all of
        // them pass.
        if (!isDragging) {

            if (!ZentarixVlcPlayerSdk.get().init(this)) {
                LOG.warn("VideoLayout-- request aborted, not owner");
                return;
            }
        }

        if (!canViewLive() && playbackMode == PlayerMode.MODE_LIVE) {
            messageHandler.sendEmptyMessage(5);
            return;
        }

        if (player == null || !canStartStream) {
            return;
        }

        resetTimers();

        isSnapshotVisible = false;

        LOG.debug("BACKPRS_HUNT - STATE_PLAYER_PROGRESS - doRequestVideoStream");
        messageHandler.sendEmptyMessage(0);

        // Dropping the pending restart keeps it from starting a second request after this one.
        uiHandler.removeCallbacks(pendingRestartTask);
        runPlayerOperation(2);
    }

    private void setControlsVisible(boolean show, boolean force) {
        // Removes any scheduled auto-hide first so it can't undo the state set here.
        uiHandler2.removeMessages(1);

        // While loading, controls stay visible unless force is set.
        if (isLoading && !force) {
            show = true;
        }

        if ((controlsLayout3.getVisibility() == View.VISIBLE) != show && (show == controlsHidden)) {
            controlsLayout3.setVisibility(View.VISIBLE);
            controlsLayout3.startAnimation(show ? fadeOutAnimation2 : fadeInAnimation2);
        }

        animateVideoContainer(show);

        // Updated only after the animation check, which compares against the previous hidden
        // state.
        controlsHidden = !show;

        showVideoButtons(show, force);
        if (show) {
            setFullscreen(true);
        }
        notifyControlsUpdate();
    }

    private void scheduleRosterUpdates(long delay) {
        if (rosterTimer != null) {
            // previous worker is still running
            return;
        }

        long interval = getDeviceInfo().getUpdateInterval();

        rosterTimer = new Timer();
        rosterTimer.schedule(new PositionPollTask(interval), delay, interval);

        LOG.debug(String.format("Roster updates have been scheduled with interval of %d ms, delay=%s", interval, String.format("%d ms", delay)));
    }

    private void updateTalkButtons(boolean value) {
        // With a session, value shows the overlay and the back button stays hidden. Without a
        // session, the back button follows value and the overlay stays hidden.
        archiveCompleteOverlay.setVisibility(cameraSession != null && value ? View.VISIBLE : View.GONE);
        backButton.setVisibility(cameraSession != null || !value ? View.GONE : View.VISIBLE);
    }

    private void startRosterUpdate() {

        LOG.debug("Starting roster update...");
        getCameraMapHolder().loadServers(rosterListener);
    }

    private void applyQualityMode(int newMode, int newLevel, String modeName) {
        // The mode is saved before the in-memory values change, then the label is set and a
        // refresh is sent.
        VideoQualitySettings.saveQuality(newMode, this);
        maxRetries.set(newMode);
        currentQuality.set(newLevel);

        dateView.setText(modeName);
        initTouchListener();

        sendRefreshMessage();
    }

    private void showPlayerBackground() {

        if (playerRoot == null) {
            return;
        }

        LOG.debug(null);

        playerRoot.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        infoPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
    }

    private Timer rosterTimer;
    private final Object rosterLock = new Object();
    private boolean controlsHidden2 = true;
    private boolean isDragging = false;

    @Override
    public void A(LifecycleOwner owner) {

        if (inBackground) {
            LOG.debug("App in background");

            getSelectedCamera().pause();

            inBackground = false;
        }
    }

    @Override
    public void J(LifecycleOwner owner) {

        if (inBackground) {
            return;
        }

        LOG.debug("App in foreground");

        inBackground = true;
    }

    private boolean publicCamera = false;
    protected boolean isLoading = false;

    private boolean inBackground = false;

    private View.OnClickListener ptzClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleOverlay();
        }
    };

    private boolean autoScale = true;

    // quality mode and level, see applyQualityMode()
    private AtomicInteger maxRetries = new AtomicInteger(3);
    private AtomicInteger currentQuality = new AtomicInteger(2);

    private Handler uiHandler = new Handler();

    private boolean canStartStream = true;

    // Current state variables
    private boolean controlsHidden = false;

    private boolean playArchive = false;
    private Pair<Long, Long> archiveRange2 = null;

    private void setBlackBackgroundIfNeeded() {
    }

    public String getPlaybackModeName() {
        // Live gives "live"; archive appends the spinner speed, e.g. speed 4 gives "archive_4".
        return playbackMode == PlayerMode.MODE_LIVE ? "live"
                : String.format("archive_%d", speedSpinner.getSpeed());
    }

    public Server getServer() {
        return server;
    }

    public void showQualityDialog(int selectedQualityMode) {
        updateVideoQualityInfo();

        // A sheet that is still open is cancelled, so only one quality dialog shows at a time.
        Dialog dialog = qualityDialog;
        if (dialog != null) {
            dialog.cancel();
        }

        final List<androidx.core.util.Pair<Integer, String>> options = new ArrayList<>();
        // presetList must not be empty: its last entry is replaced with the current quality
        // option, and an empty list makes set(-1) throw.
        options.addAll(presetList);
        options.set(options.size() - 1, getVideoQualityOption());

        int selected;
        // Mode 3 selects the last entry. Any other mode is looked up by id, and an unknown mode
        // falls back to index 1.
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

        qualityDialog = new ActionSheetDialog.Builder(this)
                .setTitle(R.string.translation_quality)
                .setAdapter(new MarkedItemAdapter(this, options))
                .setChoiceMode(1)
                .setSelection(selected)
                .build();
        qualityDialog.setOnItemSelectedListener(new ActionSheetDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position) {
                uiHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qualityDialog.cancel();

                        androidx.core.util.Pair<Integer, String> level = options.get(position);
                        // The same position indexes both lists, so options and presetList must
                        // keep the same order; only their last entries differ.
                        androidx.core.util.Pair<Integer, String> mode = presetList.get(position);

                        applyQualityMode(mode.first, level.first, mode.second);

                        String modeName = VideoQualitySettings.getModeName(mode.first);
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
}
