package com.zentarix.client.ui.player;

import android.content.res.Configuration;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camera.referrer.CameraReferrer;
import com.zentarix.client.di.NetworkSdkLookupKt;
import com.zentarix.client.ui.ArchiveExportRangeFragment;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.ui.FileSelector;
import com.zentarix.client.ui.custom.IconButton;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.kt.CameraPermissionsKt;
import com.zentarix.client.widget.SnapshotIndicator;
import com.zentarix.client.widget.archivespeedspinner.OnSpeedChangedListener;
import com.zentarix.sdk.network.data.v4.camera.Camera;
import com.zentarix.sdk.network.data.v4.camera.CameraPermissionTypes;
import com.zentarix.sdk.network.data.v4.camera.Server;
import com.zentarix.sdk.network.data.v5.CameraServices;
import com.zentarix.sdk.network.service.ZentarixNetworkSdk;
import com.zentarix.sdk.player.webrtc.WebrtcVideoPlayerFactory;
import com.zentarix.sdk.ui.timeline.Timeline;

import auth.DeepLinkBuilder;
import kotlin.Unit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Lazy;
import kotlin.Pair;
import logging.Logger;
import network.NetworkReceiver;
import org.koin.java.KoinJavaComponent;
import panzoom.PanZoomController;
import video.VideoLayout;
import video.VideoPlayer;
import video.VideoSurfaceCallbacks;

/**
 * Camera screen activity
 */
public class PlayerController extends BaseToolbarActivity implements OnSpeedChangedListener, FileSelector, VideoLayout.SurfaceReadyListener, VideoLayout.SurfaceLayoutListener, VideoPlayer.BufferingListener, VideoPlayer.CompleteListener,
        VideoSurfaceCallbacks.VideoSurfaceListener, DefaultLifecycleObserver, PanZoomController, ArchiveExportRangeFragment.ArchiveExportRangeListener {
    private static final Logger LOG = KoinJavaComponent.get(Logger.class);

    private static final long TIMESTAMP_WINDOW_MS;
    private final ZentarixNetworkSdk networkSdk = NetworkSdkLookupKt.getNetworkSdk(this);
    private final Lazy<WebrtcVideoPlayerFactory> webrtcProvider = KoinJavaComponent.inject(WebrtcVideoPlayerFactory.class);

    private PlayerMode playbackMode = PlayerMode.MODE_LIVE;

    /**
     * selected server object
     */
    private Server server = null;
    /**
     * selected camera object
     */
    private Camera camera = null;
    private final Object cameraLock = new Object();
    private String cameraName;
    private boolean autoScale = true;
    private volatile boolean autoRotate = true;
    private volatile boolean cameraPaid = true;
    private boolean playArchive = false;
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    private long currentTime = 0L;
    private Long pendingSeekTime = null;
    private Pair<Long, Long> seekRange = null;

    private IconButton connectCloudButton;
    private TextView cloudRecordingDeniedText;
    private LinearLayout bottomBarLayout;

    private RelativeLayout playerRoot;
    private ViewGroup videoContainer;
    private ViewGroup playerContainer;
    /**
     * video player
     */
    private VideoPlayer player;

    private FrameLayout controlsLayout3;
    private RelativeLayout controlsLayout2;
    private LinearLayout actionsLayout;
    private int controlsVisibility;
    private View infoPanel2;
    private LinearLayout timelineLayout;
    private TextView statusText;

    private ProgressBar loadingProgressBar;
    private TextView timeText;
    private boolean isFirstLayoutDone;
    private boolean isControlsLocked;
    private ViewGroup bottomContainer;
    private TextView archiveLabel;
    private Timeline timeline;
    private ImageButton snapshotButton;

    private RecyclerView archiveRecycler;
    private PlayerButtonAdapter buttonAdapter = new PlayerButtonAdapter(new FeatureSelectionListener());

    private ImageButton eventsButton;
    private ImageButton snapshotButton2;
    private View hidePtzLayout;

    private ImageButton archiveExportButton;
    private View emptyStateView;

    private boolean animationsDisabled = false;
    private RelativeLayout pttControls;
    private ImageButton archiveButton;

    private CameraReferrer accessChecker;

    /**
     * AccessToken property for requestStream calls
     */
    private String accessToken;

    TimeRange cameraSession;
    private RelativeLayout overlayLayout;
    private SnapshotIndicator cameraSettings = null;
    private RelativeLayout lockLayout;
    /**
     * is page in fullscreen mode
     */
    private boolean fullscreen = false;
    private ImageButton landscapeButton;
    private ImageButton fullscreenButton;
    private View borderView;
    private final Object rosterLock = new Object();

    private boolean isDragging = false;
    private boolean publicCamera = false;
    private boolean controlsHidden = false;

    private RelativeLayout archiveHeaderLayout;

    /**
     * Start and duration of a camera session; the -1 defaults are always overwritten by the
     * constructor.
     */
    static class TimeRange {
        public Long startTime = -1L;
        public Long duration = -1L;

        TimeRange(Long startTime, Long duration) {
            this.startTime = startTime;
            this.duration = duration;
        }

        /**
         * Both fields are boxed, so a null start or duration throws on unboxing; start 1000 with
         * duration 500 ends at 1000 + 500 = 1500.
         */
        public long getEndTime() {
            return startTime + duration;
        }
    }

    private int selectVideoQuality(int currentVideoQualityMode) {
        final int maxQForDevice = getPlayerSize();
        int realRequestedQuality;
        // 3 is the automatic quality mode
        if (currentVideoQualityMode == 3) {
            // Automatic mode asks for 2 on Wi-Fi and 1 otherwise. The result is always capped by
            // the player size, e.g. Wi-Fi with a cap of 1 gives 1, and an explicit 2 with a cap of
            // 1 also gives 1.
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

    private void hideLockOverlay() {
        lockLayout.setVisibility(View.GONE);
        LOG.info("loutLock is set to be gone");
        animationsDisabled = false;
        // The timeline state is updated only for non-public cameras.
        if (!publicCamera) {
            updateTimelineState();
        }
        if (fullscreen) setControlsVisible(!controlsHidden, true);
        else pttControls.setVisibility(View.VISIBLE);

        // PTT controls are brought to the front last so they are drawn above their siblings
        // whatever the visibility branch chose.
        pttControls.bringToFront();
    }

    /**
     * This parameter is the v5 camera, which hides the v4 camera field of the same name.
     */
    private void updateExportButton(com.zentarix.sdk.network.data.v5.Camera camera) {
        boolean enabled = false;
        if (camera != null) {
            Boolean isArchiveExportActive = CameraServices.isArchiveExportActive(camera);
            // A null export flag counts as inactive. The button is enabled only when export is
            // active and the camera grants ADMIN or ARCHIVE; a null camera disables it.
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
                // More than three buttons report 3.2 columns, so the fourth button is only partly
                // in view; three or fewer fill the bar exactly, and none gives 0.
                return count > 3 ? 3.2f : count;
            }
        };
        LinearLayoutManager layout = new LinearButtonBarLayoutManager(this, com.extcam.cameraviewer.R.dimen.mb_button_margin_end, callback);
        layout.setOrientation(RecyclerView.HORIZONTAL);
        archiveRecycler.setLayoutManager(layout);

        buttonAdapter.setAvailableButtons(available);
    }

    private boolean canViewLive() {
        // A public camera skips the permission check; otherwise the camera field is read under
        // cameraLock.
        if (publicCamera) return true;
        synchronized (cameraLock) {
            return CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.LIVE);
        }
    }

    private void setCameraTitle(String cameraName) {
        setTitle(cameraName);
        updateTitle();
    }

    private void setButtonEnabled(View button, boolean isEnabled) {
        // A null button is ignored. A disabled button is drawn at half opacity.
        if (button == null) return;
        button.setEnabled(isEnabled);
        button.setAlpha(isEnabled ? 1.f : 0.5f);
    }

    /**
     * Locking stores the current enabled state in a view tag before disabling, and unlocking
     * restores it only if a state was stored. Locking twice stores the already-disabled state, so
     * the later unlock leaves the button disabled.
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
                // Keep-lock mode always records the requested state as the one to restore, but
                // applies it now only when the button is not locked; a missing lock tag counts as
                // unlocked.
                Boolean locked = (Boolean) button.getTag(com.extcam.cameraviewer.R.id.player_feature_button_locked);
                button.setTag(com.extcam.cameraviewer.R.id.player_feature_button_last_enabled, enabled);
                if (locked == null || !locked) {
                    setButtonEnabled(button, enabled);
                }
                break;
            }
            // Any other lock action throws, so a new LockAction value needs its own case here.
            default:
                throw new RuntimeException("Unknown action " + actionLock);
        }
    }

    private void lockButtons(boolean locked) {
        setButtonLocked(snapshotButton, locked);
        setButtonLocked(archiveButton, locked);
        setButtonLocked(eventsButton, locked);
        setButtonLocked(snapshotButton2, locked);
        setButtonLocked(hidePtzLayout, locked);
        setButtonLocked(emptyStateView, locked);

        buttonAdapter.setAllLocked(locked);
    }

    private void updateLayoutMargins() {
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) controlsLayout2.getLayoutParams());
        // A bottom margin of 132 dp is set only in private fullscreen, when PTT is not shown and
        // the controls are visible; at density 2.0 that is 264 px.
        if (fullscreen && !publicCamera) {
            if (!isPttShown() && !controlsHidden) {
                params.bottomMargin =  (int) (132 * getResources().getDisplayMetrics().density);
            } else {
                params.bottomMargin = 0;
            }
            // Centering in the parent is cleared so that only horizontal centering applies and the
            // bottom margin takes effect.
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

    private void setButtonsEnabled(boolean enabled) {
        // Keep-lock is used so that a locked button stays disabled until it is unlocked, which
        // then applies the latest state requested here.
        applyActionLock(snapshotButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(archiveButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(eventsButton, enabled, LockAction.KEEP_LOCK);
        applyActionLock(snapshotButton2, enabled, LockAction.KEEP_LOCK);
        applyActionLock(hidePtzLayout, enabled, LockAction.KEEP_LOCK);
        applyActionLock(emptyStateView, enabled, LockAction.KEEP_LOCK);

        buttonAdapter.setAllEnabled(enabled);
    }

    private void onCameraStateChanged(final boolean isServerUpdateAvailable, final boolean isServerOnline, final boolean isOnline, final boolean isPaid) {
        // camera states received here
        autoScale = isServerOnline;
        autoRotate = isOnline;
        cameraPaid = isPaid;
        // A stream is requested only when the server, the camera and payment are all good.
        // Otherwise, unless the archive is playing or the player is already playing, message 6 is
        // posted after 50 ms and the buttons are disabled.
        if (isServerOnline && isOnline && isPaid) {
            LOG.info("Camera became online in roster!");
            LOG.info("doRequestVideoStream 13");
            requestVideoStream2();
            setButtonsEnabled(true);
        } else {
            if (playbackMode != PlayerMode.MODE_ARCHIVE && !(player != null && player.isPlaying())) {
                messageHandler.sendEmptyMessageDelayed(6, 50);
                setButtonsEnabled(false);
            }
        }
    }

    private void refreshTimeText() {
        String txt = (String) timeText.getTag();
        // The text lives in the view tag; with no tag the placeholder is shown. A trailing space
        // is always appended.
        if (txt == null) {
            txt = getString(com.extcam.cameraviewer.R.string.vPLayer_txtTimePlaceholder);
        }
        timeText.setText(txt + " ");
        // The first layout is marked done only once the controls have been locked by an archive
        // seek.
        if (!isFirstLayoutDone && isControlsLocked) {
            isFirstLayoutDone = true;
        }
    }

    private void setFullscreen(final boolean fullscreen) {
        // The early return keeps the layout rules below from being applied twice for the same
        // mode.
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

            updateControlVisibility();
            showVideoButtons(false, false);
            refreshTimeText();

            controlsParams.addRule(RelativeLayout.ABOVE, 0);
            controlsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Passing 0 to addRule removes the rule, so in fullscreen the player root is no longer
            // placed between the PTT controls and the info panel.
            rootParams.addRule(RelativeLayout.ABOVE, 0);
            rootParams.addRule(RelativeLayout.BELOW, 0);

            controlsLayout3.requestLayout();
            playerRoot.requestLayout();

            setControlsVisible(false, false);

            archiveRecycler.setVisibility(View.GONE);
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
            // The fullscreen button, like the button bar below, stays hidden while the export
            // range dialog is shown.
            fullscreenButton.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
            refreshTimeText();

            // Pending message 1 and running animations are dropped first so they cannot change the
            // visibility set just below.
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
            controlsParams.addRule(RelativeLayout.ABOVE, archiveRecycler.getId());

            rootParams.addRule(RelativeLayout.ABOVE, infoPanel2.getId());
            rootParams.addRule(RelativeLayout.BELOW, pttControls.getId());

            controlsLayout3.requestLayout();
            playerRoot.invalidate();
            playerRoot.requestLayout();

            archiveRecycler.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
            if (publicCamera) {
                timelineLayout.setVisibility(View.VISIBLE);
            }
            infoPanelParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        notifyControlsUpdate();

        setupLayoutListeners();
    }

    private void updateButtonHeight() {
        int currentOrientation = getResources().getConfiguration().orientation;
        int heightDimension;
        // The connect-to-cloud button height follows the current orientation.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            heightDimension = com.extcam.cameraviewer.R.dimen.timeline_connect_2_cloud_btn_height_land;
        } else {
            heightDimension = com.extcam.cameraviewer.R.dimen.timeline_connect_2_cloud_btn_height_portrait;
        }
        int height = getResources().getDimensionPixelSize(heightDimension);

        connectCloudButton.setHeight(height);
    }

    private boolean canSnapshot() {
        // The single | evaluates both sides, so the permission check runs even for an owner and
        // server must not be null. The required permission follows the mode: LIVE in live mode,
        // ARCHIVE otherwise.
        return server.isOwner() | (playbackMode == PlayerMode.MODE_LIVE
                ? CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.LIVE)
                : CameraPermissionsKt.hasAllPermissions(camera, CameraPermissionTypes.ARCHIVE));
    }

    private void setOrientationLocked(final boolean landscape) {
        AppUtils.ScreenOrientationLock.setOrientation(this, !landscape);
    }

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
            // INVISIBLE rather than GONE keeps the space of both views in the layout for a missing
            // or public camera.
            connectCloudButton.setVisibility(View.INVISIBLE);
            cloudRecordingDeniedText.setVisibility(View.INVISIBLE);
        }
    }

    private void hideOverlay(boolean visible) {
        overlayLayout.setVisibility(View.GONE);
    }

    private boolean isTimestampInWindow(Long timeStmap) {
        if (timeStmap == null) return false;
        long checkedTime = System.currentTimeMillis();
        // Both bounds are inclusive: a stamp exactly TIMESTAMP_WINDOW_MS old still passes, while
        // any stamp later than now fails. A null stamp always fails.
        return timeStmap <= checkedTime && (timeStmap + TIMESTAMP_WINDOW_MS) >= checkedTime;
    }

    private void setPlayArchive(boolean playArchive) {
        LOG.info("setPlayArchive playArchive = " + playArchive);
        this.playArchive = playArchive;
    }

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
        // Reaching the end of the camera session posts message 2.
        if (cameraSession != null && currentTime >= cameraSession.getEndTime()) messageHandler.sendEmptyMessage(2);
    }

    private void checkAccessToken(Boolean playArchive) {
        final String networkSdkAccessToken = DeepLinkBuilder.buildAccessToken(networkSdk);
        // Only while the archive plays and a token was stored earlier: a differing token replaces
        // the stored one and triggers a refresh. A null stored token is never set here.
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

    private void setPlayerPaused(boolean isPaused) {
        LOG.info("setPlayerPaused = " + isPaused);
        isPlaying.set(isPaused);
    }

    private void updateTitle() {
        String title = "";
        // A public camera shows only its name, and only in fullscreen with no access error; in
        // every other public case the status text stays empty.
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
                // Names longer than 12 characters are cut to 10 plus "...", so "Front door camera"
                // (17) becomes "Front door..." (13); a name of exactly 12 stays whole.
                if (title.length() > 12) title = title.substring(0, 10) + "...";
                title += " (";
                if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                    title += getResources().getString(com.extcam.cameraviewer.R.string.vPlayer_txtArchive2);
                } else {
                    title += getResources().getString((isDragging) ? com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus3 :
                            com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus2);
                }
                title += ")";
            } else {
                if (playbackMode == PlayerMode.MODE_ARCHIVE) {
                    title = getString(com.extcam.cameraviewer.R.string.vPlayer_txtArchive);
                } else {
                    title = String.format(getString(com.extcam.cameraviewer.R.string.vPlayer_txtLiveStatus),
                            (isDragging) ? getString(com.extcam.cameraviewer.R.string.vPlayer_txtOptimized) : "");
                }
            }
        }
        statusText.setText(title);
        statusText.setVisibility(isExportDialogShown() ? View.GONE : View.VISIBLE);
    }

    private Unit getArchiveSource() {
        return getSelectedCamera().getArchiveSource();
    }

    private void setPttVisibility(int visibility) {
        final boolean canUsePushToTalk = canUsePushToTalk();
        // The button stays GONE whenever push-to-talk is not allowed, whatever visibility is
        // passed.
        archiveButton.setVisibility(canUsePushToTalk ? visibility : View.GONE);
    }

    private void onArchiveSeek() {
        // Locking the controls here is what lets refreshTimeText mark the first layout as done.
        isControlsLocked = true;

        showTimestamp(currentTime);

        setTimeText(AppUtils.formatTimeWithSeconds(this, new Date(currentTime)));

        timeline.setCursorTime(currentTime);
    }

    private void subscribeExport() {
        cameraSettings.takeSnapshot(this, this);
    }

    private void updateSnapshotVisibility() {
        snapshotButton.setVisibility(canSnapshot() ? View.VISIBLE : View.GONE);
    }

    private void updateHeaderBackground() {
        // In landscape the header uses the translucent white used in fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionsLayout.setBackgroundColor(getResources().getColor(com.extcam.cameraviewer.R.color.translucent_white));
        } else {
            actionsLayout.setBackgroundColor(controlsVisibility);
        }
    }

    private void onRefreshClick(View view) {
        messageHandler.sendEmptyMessage(10);
    }

    private void setProgressVisibility(int showVideoProgressLout, int showProgressBar) {
        bottomContainer.setVisibility(showVideoProgressLout);
        loadingProgressBar.setVisibility(showProgressBar);
    }

    private void onCameraLoaded(com.zentarix.sdk.network.data.v5.Camera camera) {
        setupButtonBar();
        updateExportButton(camera);
        setPttVisibility(View.VISIBLE);
        checkFirmwareUpdate();
    }
}
