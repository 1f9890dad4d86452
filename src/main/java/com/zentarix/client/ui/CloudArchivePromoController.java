/*
 * Shows one camera event: a still preview fetched with Picasso, its time, date and event type in
 * the toolbar, a promo text, a go-live button and, when the event has a clip URL, a play button
 * that plays the clip in place. onCreate reads the event from the intent and finishes early when
 * it is absent or the camera is not present. Otherwise initViews binds the views, starts the
 * preview load, wires the click handlers and applies the current orientation. Each orientation
 * change moves the bottom panel between the root layout and the top panel, resizes the preview and
 * swaps the overlay controls. Controls hide themselves five seconds after being shown, and pausing
 * stops any running clip and restores the preview and play button.
 */
package com.zentarix.client.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.extcam.cameraviewer.R;
import com.zentarix.client.legacy.CameraEvent;
import com.zentarix.client.model.CameraMapKt;
import com.zentarix.client.ui.events.fragments.CameraEventActions;
import com.zentarix.client.ui.player.PlayerController;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.AppUtils.ScreenOrientationLock;
import com.zentarix.client.utility.EventTextFormatter;
import com.zentarix.client.utility.kt.UiHelper;
import com.zentarix.client.widget.BottomNotification;
import com.zentarix.client.widget.EventMenuListener;
import com.zentarix.client.widget.EventPopupMenu;
import com.zentarix.client.widget.PlayerViews;
import com.zentarix.client.widget.ProgressBarDeterminate;
import com.zentarix.client.widget.VideoPlayerWidget;
import com.zentarix.sdk.network.data.v4.User;
import com.zentarix.sdk.network.data.v4.camera.CameraArchiveService;
import com.zentarix.sdk.network.data.v4.camera.Services;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;

import locator.ServiceLocator;
import logging.Logger;

public final class CloudArchivePromoController extends BaseToolbarActivity {

    private final Logger log = ServiceLocator.get(Logger.class);
    /**
     * Built with no Looper argument during field initialisation, so it uses the looper of the
     * thread that creates the activity; the hide timer and the orientation unlock are both posted
     * here.
     */
    private Handler handler = new Handler();
    /**
     * Hides the controls with animation; setControlsVisible removes and re-posts it on every show,
     * so only the most recent timer fires.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false, false);
        }
    };

    private final EventTextFormatter textFormatter = ServiceLocator.get(EventTextFormatter.class);

    /**
     * Non-null once onCreate gets past its early exit; every later method dereferences it without
     * a check.
     */
    private CameraEvent event;

    private String cameraName;

    private LinearLayout rootLayout;
    private RelativeLayout landscapeContainer;
    private RelativeLayout topPanel;
    private View topShade;
    private View bottomShade;
    private Button findOutMoreButton;
    private TextView cameraNameText;
    private TextView promoText;
    private TextView unableLoadPreviewText;
    private ImageButton menuButton;
    private LinearLayout bottomTextAndButtons;
    private LinearLayout promoTextLayout;
    private View timeDateLayout;
    private View maximizeButton;
    private View minimizeButton;
    private View playButton;

    /**
     * Set only by onPreviewLoaded; updatePlayerState reads it to decide whether the preview image
     * may be shown again after playback stops.
     */
    private boolean previewLoaded = false;
    /**
     * Camera width divided by height, for example 1920 by 1080 gives about 1.78; updatePreviewSize
     * uses it for the portrait preview height.
     */
    private float aspectRatio;

    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private ImageView previewImage;

    private Target eventImageTarget;

    private MenuItem showMenuItem;
    /**
     * Fixed once in onCreate; it hides the share item when the menu is built.
     */
    private boolean canShare;
    /**
     * True when the event has a clip URL; it decides whether the play button is wired or removed,
     * and whether updatePlayerState shows it again.
     */
    private boolean hasPlayback;

    /**
     * Created in onCreate after initViews; the play-button handler starts it, and
     * updatePlayerState checks it for null before use.
     */
    protected VideoPlayerWidget videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        event = getIntent().getParcelableExtra("EVENT_KEY");
        // Returns before setContentView, so on this path no views are bound and initViews never
        // runs.
        if (event == null || !getDefaultCameraContext().isCameraPresent(getCameraMapHolder())) {
            finish();
            return;
        }

        // Sharing needs both a clip URL and a camera that the camera map recognises.
        canShare = event.getUrl() != null && !AppUtils.isCameraUnknown(event.getFullCameraId(), getCameraMapHolder());

        setContentView(R.layout.cloud_archive_promo);

        initViews();
        videoPlayer = new VideoPlayerWidget(this);

        // The top panel id is passed as the place for bottom notifications, and both notification
        // callbacks do nothing. The lifecycle scope ties the actions' coroutines to this activity.
        eventActions = new CameraEventActions(this, null, getSharedSettings(), getCameraMapHolder(),
            textFormatter, getTopPanelId(), new BottomNotification.NotificationListener() {
            @Override
            public void onNotificationShown(BottomNotification notification) {
            }

            @Override
            public void onNotificationHidden() {

            }
        }, LifecycleOwnerKt.getLifecycleScope(this));
    }

    /**
     * @return top panel id
     */
    private int getTopPanelId() {
        return R.id.top_panel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The share item is hidden rather than removed when sharing is not allowed, so
        // onOptionsItemSelected still handles its id.
        getMenuInflater().inflate(R.menu.cloud_promo_emulation, menu);
        if (!canShare) {
            menu.findItem(R.id.action_share).setVisible(false);
        }

        // The reference is kept so updateShareMenuItem can change the item's visibility later,
        // once the preview has loaded.
        showMenuItem = menu.findItem(R.id.action_show_menu);
        updateShareMenuItem();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_show_menu) {
            // The anchor is looked up by the menu item's id in the activity's view tree.
            showPopupMenu(findViewById(itemId));
            return true;
        } else if (itemId == R.id.action_share) {
            String downloadUrl = event.getUrl();
            // The URL is checked again because only the item's visibility depended on it; the clip
            // is passed on for download together with the event timestamp.
            if (downloadUrl != null) {
                eventActions.onDownloadClip(downloadUrl, event.getTimestamp());
                log.log("share via cloud promo menu");
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showPopupMenu(View anchor) {
        // Stored so that onConfigurationChanged can dismiss it when the screen rotates.
        popupMenu = EventPopupMenu.createAt(this, event, false, false, eventActions, anchor);
    }

    private void updateShareMenuItem() {
        if (showMenuItem != null) {
            // Visibility follows EventPopupMenu.showMenu, called with the same event, flags and
            // actions that showPopupMenu passes to createAt.
            showMenuItem.setVisible(EventPopupMenu.showMenu(this, event, false, false, eventActions));
        }
    }

    private void toggleControls() {
        // The current state is read from the maximize and minimize buttons (see
        // areControlsVisible).
        setControlsVisible(!areControlsVisible(), false);
    }

    private void setControlsVisible(boolean visible, boolean instant) {
        View bottomPanel = findViewById(R.id.bottom_panel);
        View[] viewsToToggle;
        // In portrait only the maximize button is toggled. In landscape the whole overlay is
        // toggled, including the bottom panel, which has been moved into the top panel by then.
        if (AppUtils.isPortrait(this)) {
            viewsToToggle = new View[] {
                    maximizeButton
            };
        }
        else {
            viewsToToggle = new View[] {
                    minimizeButton,
                    timeDateLayout,
                    cameraNameText,
                    menuButton,
                    topShade,
                    bottomShade,
                    bottomPanel
            };
        }

        int visibilityToSet = visible ? View.VISIBLE : View.GONE;
        for (View view : viewsToToggle) {
            // instant applies the visibility with no animation; otherwise only views whose
            // visibility actually changes are animated, so repeated calls do not replay
            // animations.
            if (instant) {
                view.setVisibility(visibilityToSet);
            } else if (view.getVisibility() != visibilityToSet) {
                Animation controlsAnimation;
                // The bottom panel slides from the bottom edge and every other control fades.
                if (view.equals(bottomPanel)) {
                    controlsAnimation = visible ? slideInAnimation : slideOutAnimation;
                } else {
                    controlsAnimation = visible ? fadeInAnimation : fadeOutAnimation;
                }
                view.startAnimation(controlsAnimation);
                view.setVisibility(visibilityToSet);
            }
        }

        // Only showing arms the hide timer. Example: shown at 0 s and shown again at 3 s, the
        // controls hide at 8 s, because the first callback was removed.
        if (visible) {
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    private void applyCurrentOrientation() {
        final int orientation = getResources().getConfiguration().orientation;
        applyOrientation(orientation);
    }

    private void applyOrientation(int orientation) {
        // Any value other than portrait, including an undefined orientation, takes the landscape
        // layout.
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        layoutForOrientation(isPortrait);
    }

    private EventMenuListener eventActions;
    private EventPopupMenu popupMenu;

    private void updateTexts() {
        // Picks between the clips-unavailable wording and the default promo wording, which
        // includes the camera name.
        if (isEventClipsUnavailable()) {
            findOutMoreButton.setText(R.string.vEvents_noRemoteAlertPositive);
            promoText.setText(R.string.cloud_promo_message);
        } else {
            findOutMoreButton.setText(R.string.AdCards_Instagram_button);
            promoText.setText(getString(R.string.CloudPromo_Instagram_text, cameraName));
        }
    }

    private boolean isEventClipsUnavailable() {
        User up = getCameraFilter().getUserOrNull();
        Boolean cameraAvailable = CameraMapKt.getEventClipsState(getDefaultCameraContext().getCamera(), getCameraFilter().getUserOrNull());
        boolean globalNotAvailable = up == null || !up.isEventClipsFeatureAvailable();
        boolean globalEnabled = UiHelper.isEventClipsEnabledForAll(getCameraFilter(), getCameraMapHolder());
        log.log("up null: " + (up == null) + ", globalNotAvailable: " + globalNotAvailable +
                ", globalEnabled: " + globalEnabled + ", cameraAvailable: " + cameraAvailable);

        // Returns false only when a user exists, the feature is available for that user, clips are
        // not enabled for all cameras, and the camera's clip state is explicitly false. A null
        // camera state counts as unavailable.
        return (up == null || globalNotAvailable || globalEnabled || cameraAvailable == null || cameraAvailable);
    }

    private void initViews() {
        cameraName = getCameraMap().getFullName(getDefaultCameraContext().getCameraId());

        String titleTime;
        String titleDate;

        long timestamp = event.getTimestamp();

        // A timestamp of -1 means the time is unknown. The title then becomes a space followed by
        // "n/a", because the two parts are joined with a space in setTitle below.
        if (timestamp != -1) {
            Date eventDate = new Date(timestamp);
            titleTime = AppUtils.formatTimeWithSeconds(this, eventDate);
            // The date is wrapped in parentheses, so the title reads as the time, a space, then
            // the date in parentheses.
            titleDate = "(" + AppUtils.formatDateOrToday(this, eventDate) + ")";
        } else {
            titleTime = "";
            titleDate = "n/a";
        }

        aspectRatio = ((float) getDefaultCameraContext().getCamera().getWidth()) / getDefaultCameraContext().getCamera().getHeight();

        ScreenOrientationLock.lockLandscapeIfTv(this);

        final CharSequence eventType = textFormatter.formatEvent(event.getType(), cameraName, false);
        initDefaultToolbar();
        setTitle(titleTime + " " + titleDate);
        setActionBarSubtitle(eventType);

        // Loaded once here and shared by every view that setControlsVisible and
        // layoutForOrientation animate.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);

        promoText = (TextView) findViewById(R.id.promo_text);

        promoText.setTypeface(TypefaceHelper.getRegularTypeface(this));

        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(menuButton);
            }
        });

        cameraNameText = (TextView) findViewById(R.id.camera_name_text);
        cameraNameText.setTypeface(TypefaceHelper.getRegularTypeface(this));
        cameraNameText.setText(cameraName);

        TextView timeText = (TextView) findViewById(R.id.time_text);
        timeText.setTypeface(TypefaceHelper.getMediumTypeface(this));
        timeText.setText(titleTime);

        TextView dateText = (TextView) findViewById(R.id.date_text);
        dateText.setTypeface(TypefaceHelper.getRegularTypeface(this));
        dateText.setText(titleDate);

        unableLoadPreviewText = (TextView) findViewById(R.id.unableLoadPreviewText);
        unableLoadPreviewText.setTypeface(TypefaceHelper.getRegularTypeface(this));

        previewImage = (ImageView) findViewById(R.id.preview_img);
        // A null or empty image URL skips the network load and shows the no-image text in place of
        // the preview.
        if (event.getImageUrl() != null && !event.getImageUrl().equals("")) {
            final View progressBarView = findViewById(R.id.progressBar);

            // Kept in a field because Picasso holds its targets only weakly; without a strong
            // reference the callbacks could be lost before the load completes.
            eventImageTarget = new Target() {

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // The failure text appears only when there is no clip URL either. With a clip,
                    // the play button stays as the way to see the event.
                    if (event.getUrl() == null) {
                        unableLoadPreviewText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // The spinner replaces the image while the download runs; onBitmapLoaded swaps
                    // them back.
                    previewImage.setVisibility(View.GONE);
                    progressBarView.setVisibility(View.VISIBLE);
                    log.log("onLoadStarted");
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    previewImage.setVisibility(View.VISIBLE);
                    progressBarView.setVisibility(View.GONE);
                    // Only a 180-degree camera rotation is applied to the still image; any other
                    // angle leaves it unrotated.
                    if (getDefaultCameraContext().getCamera().getRotationAngle() == 180) {
                        previewImage.setRotation(getDefaultCameraContext().getCamera().getRotationAngle());
                    }
                    previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    previewImage.setImageBitmap(bitmap);
                    // Marks the preview as loaded, which lets the share menu item be re-evaluated
                    // and the preview reappear after playback stops.
                    onPreviewLoaded();
                }
            };
            Picasso.with(this)
                    .load(event.getImageUrl())
                    .into(eventImageTarget);
        }
        else {
            unableLoadPreviewText.setText(R.string.vCloudPromo_noImage);
            unableLoadPreviewText.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
        }

        findOutMoreButton = (Button) findViewById(R.id.find_out_more_button);
        // Hidden here, although updateTexts still sets its label later.
        findOutMoreButton.setVisibility(View.GONE);

        Button goLiveButton = (Button) findViewById(R.id.go_live_button);
        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the live player for this camera's server and camera id, passing this
                // activity's name as the source string.
                new PlayerLauncher("CloudArchivePromoController",
                        getCameraMapHolder(),
                        getSharedSettings())
                        .withServer(getDefaultCameraContext().getServerId(), getDefaultCameraContext().getCameraIdOnly())
                        .start(CloudArchivePromoController.this);
            }
        });

        // The same go-live view is cast to TextView only to set its typeface; Button extends
        // TextView, so the cast holds.
        TextView goLiveText = (TextView) findViewById(R.id.go_live_button);
        goLiveText.setTypeface(TypefaceHelper.getMediumTypeface(this));

        topPanel = (RelativeLayout) findViewById(R.id.top_panel);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // The top panel is the landscape home of the bottom panel; getContainer chooses between it
        // and the root layout.
        landscapeContainer = topPanel;
        topShade = findViewById(R.id.top_shade);
        bottomShade = findViewById(R.id.bottom_shade);
        bottomTextAndButtons = (LinearLayout) findViewById(R.id.bottom_text_and_buttons);
        promoTextLayout = (LinearLayout) findViewById(R.id.promo_text_layout);
        timeDateLayout = findViewById(R.id.time_date_layout);

        maximizeButton = findViewById(R.id.maximize_button);
        minimizeButton = findViewById(R.id.minimize_button);

        // A tap anywhere on the root layout shows or hides the controls.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        View.OnClickListener statusBarToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the screen orientation, passing false for the maximize button and true
                // for the minimize button, then releases the forced orientation 5000 ms later
                // through the shared handler.
                ScreenOrientationLock.setOrientation(CloudArchivePromoController.this, v.getId() != R.id.maximize_button);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenOrientationLock.unlockOrientation(CloudArchivePromoController.this);
                    }
                }, 5000L);
            }
        };

        maximizeButton.setOnClickListener(statusBarToggle);
        minimizeButton.setOnClickListener(statusBarToggle);

        playButton = findViewById(R.id.playButton);
        hasPlayback = event.getUrl() != null;
        // Runs only after every view field used by layoutForOrientation and setControlsVisible has
        // been assigned; calling it earlier would dereference null fields.
        applyCurrentOrientation();

        getWindow().getDecorView().findViewById(android.R.id.content);

        final View buttonPlay = playButton;
        if (hasPlayback) {
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden while the clip plays; updatePlayerState makes it visible again on
                    // pause or rotation.
                    buttonPlay.setVisibility(View.INVISIBLE);
                    log.log("play button visible: false");

                    Services services = getDefaultCameraContext().getCamera().getServices();
                    CameraArchiveService cloudArchive;
                    // Services may be absent, and then VOD is off. VOD is enabled only when the
                    // camera has a remote archive that reports itself active.
                    if (services != null){
                        cloudArchive = services.getRemoteArchive();
                    } else {
                        cloudArchive = null;
                    }

                    boolean isVodEnabled = false;
                    if (cloudArchive != null && cloudArchive.isActive()) {
                        isVodEnabled = true;
                    }
                    // The PlayerViews object resolves its views when it is created, which is on
                    // each click, and hands them to the player by getter.
                    videoPlayer.start(new PlayerViews() {
                        private FrameLayout mediaPlayer = (FrameLayout) findViewById(R.id.mediaPlayer);
                        private View completeView = findViewById(R.id.onCompleteOverlay);
                        private View tapOverlay = findViewById(R.id.onTapOverlay);
                        private View errorOverlay = findViewById(R.id.errorOverlay);
                        // Shadows the outer playButton field but looks up the same id, so the
                        // player gets the same button this handler just hid.
                        private ImageView playButton = (ImageView) findViewById(R.id.playButton);
                        private ProgressBarDeterminate progressBar = (ProgressBarDeterminate) findViewById(R.id.progress);
                        private ProgressBar progressGroup = (ProgressBar) findViewById(R.id.loader);
                        private View pauseButton = findViewById(R.id.playFullRecord);
                        private View replayButton = findViewById(R.id.playFullRecord_2);
                        private View closeButton = findViewById(R.id.playClipAgain);
                        private View toggleButton = findViewById(R.id.stopClipPlaying);
                        private TextView errorText = (TextView) findViewById(R.id.errorTextView);
                        // The placeholder is the same view as the preview image, so the player
                        // draws over or replaces the still preview.
                        private ImageView placeholder = (ImageView)findViewById(R.id.preview_img);

                        @Override
                        public FrameLayout getSurfaceContainer() {
                            return mediaPlayer;
                        }

                        @Override
                        public View getCompleteView() {
                            return completeView;
                        }

                        @Override
                        public View getTapOverlay() {
                            return tapOverlay;
                        }

                        @Override
                        public View getErrorView() {
                            return errorOverlay;
                        }

                        @Override
                        public ImageView getPlayButton() {
                            return playButton;
                        }

                        @Override
                        public ProgressBar getProgressGroup() {
                            return progressGroup;
                        }

                        @Override
                        public ProgressBarDeterminate getProgressBar() {
                            return progressBar;
                        }

                        @Override
                        public ImageView getPlaceholder() {
                            return placeholder;
                        }

                        @Override
                        public TextView getErrorText() {
                            return errorText;
                        }

                        @Override
                        public View getPauseButton() {
                            return pauseButton;
                        }

                        @Override
                        public View getReplayButton() {
                            return replayButton;
                        }

                        @Override
                        public View getCloseButton() {
                            return closeButton;
                        }

                        @Override
                        public View getToggleButton() {
                            return toggleButton;
                        }

                        @Override
                        public VlcVideoLayout getVideoLayout() {
                            // No layout is supplied here; the player receives null for it.
                            return null;
                        }
                    }, event.getUrl(), new ValueListener() {
                        // Both listener callbacks are left empty, so index changes and resets have
                        // no effect on this screen.
                        @Override
                        public void onIndexChanged(int extraPadding) {

                        }

                        @Override
                        public void onReset() {

                        }
                    }, getDefaultCameraContext().getCamera().getRotationAngle(), isVodEnabled, true, false, 0);
                }
            });
        }
        else {
            // Without a clip URL the play button is removed from layout entirely instead of being
            // wired.
            buttonPlay.setVisibility(View.GONE);
        }

        // Must follow the lookups of promoText and findOutMoreButton above, which updateTexts
        // dereferences.
        updateTexts();

        ScreenOrientationLock.unlockOrientation(this);
    }

    private ViewGroup getContainer(boolean isPortrait) {
        // Portrait uses the root layout and landscape uses the top panel.
        return isPortrait ? rootLayout : landscapeContainer;
    }

    private boolean areControlsVisible() {
        // In each orientation exactly one of these two buttons is in the toggled set, so checking
        // both covers portrait and landscape.
        return maximizeButton.getVisibility() == View.VISIBLE || minimizeButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's anchor changes place when the layout changes, so any open popup is dismissed
        // first.
        if (popupMenu != null) {
            popupMenu.dismissIfShowing();
        }
        applyOrientation(newConfig.orientation);

        // Passing true also hides the video surface, so after rotation the still preview and play
        // button come back in place of the clip.
        updatePlayerState(true);
    }

    private void layoutForOrientation(boolean isPortrait) {
        // Portrait stacks the text and buttons vertically with wrapping text. Landscape lays them
        // out in a row, with zero text width and weight 1 so the text takes the space left over.
        int buttonsOrientation = isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        int textWeight = isPortrait ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
        RelativeLayout.LayoutParams bottomShadeParams;

        // Searches the container used by the other orientation. When the panel is not found there,
        // the re-parenting and panel adjustments below are skipped and only the shared updates
        // after the block run.
        ViewGroup container = getContainer(!isPortrait);
        View bottomPanel = container.findViewById(R.id.bottom_panel);
        if (bottomPanel != null) {
            // addView throws when the view already has a parent, so the panel is detached from its
            // current parent first.
            ViewParent parent = bottomPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bottomPanel);
            }
            getContainer(isPortrait).addView(bottomPanel);
            if (!isPortrait) {
                // Pin the panel to the bottom of the landscape container
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                bottomPanel.setLayoutParams(params);
            }


            bottomTextAndButtons.setOrientation(buttonsOrientation);

            LinearLayout.LayoutParams pixelsLayoutParam = new LinearLayout.LayoutParams(textWeight, LinearLayout.LayoutParams.WRAP_CONTENT);
            pixelsLayoutParam.weight = 1;
            promoTextLayout.setLayoutParams(pixelsLayoutParam);

            bottomShadeParams = (RelativeLayout.LayoutParams) bottomShade.getLayoutParams();
            if (!isPortrait) {
                // Only landscape adds the rule that keeps the shade directly above the panel.
                bottomShadeParams.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
            }
            bottomShade.setLayoutParams(bottomShadeParams);

            bottomPanel.setVisibility(View.VISIBLE);

            if (!isPortrait) {
                // The panel slides in when entering landscape, in step with the overlay controls
                // that follow.
                bottomPanel.startAnimation(slideInAnimation);
            }
        }

        updatePreviewSize(isPortrait);

        // Read before the visibilities below are reset, so the previous visible or hidden state
        // carries over to the new orientation's set of controls.
        boolean summary = areControlsVisible();

        int portraitCtrlVisibility = (summary && isPortrait) ? View.VISIBLE : View.GONE;
        int landscapeCtrlVis = (summary && !isPortrait) ? View.VISIBLE : View.GONE;

        topShade.setVisibility(landscapeCtrlVis);
        bottomShade.setVisibility(landscapeCtrlVis);
        cameraNameText.setVisibility(landscapeCtrlVis);
        timeDateLayout.setVisibility(landscapeCtrlVis);
        menuButton.setVisibility(landscapeCtrlVis);
        maximizeButton.setVisibility(portraitCtrlVisibility);
        minimizeButton.setVisibility(landscapeCtrlVis);

        updateActionBar(isPortrait);

        // Each bringToFront call moves its view above its siblings, so these overlays end up drawn
        // above the preview.
        topShade.bringToFront();
        bottomShade.bringToFront();
        cameraNameText.bringToFront();
        menuButton.bringToFront();
        timeDateLayout.bringToFront();
        maximizeButton.bringToFront();
        minimizeButton.bringToFront();

        if (!isPortrait) {
            // Landscape always shows the controls at once, which also arms the five-second hide
            // timer.
            setControlsVisible(true, true);
        }

        // White behind the preview in portrait, black in landscape where the preview fills the
        // screen.
        topPanel.setBackgroundColor(ContextCompat.getColor(this, isPortrait ? android.R.color.white : android.R.color.black));
    }

    private void updateActionBar(boolean portrait) {
        // Without an action bar, the system UI is left untouched as well.
        ActionBar ab = getActionBarOrNull();
        if (ab == null) {
            return;
        }

        if (portrait) {
            PlayerController.showSystemUi(this);
            ab.show();
        } else {
            PlayerController.hideSystemUi(this);
            ab.hide();
        }
    }

    private void updatePreviewSize(boolean isPortrait) {
        float aspectRatioLocal = aspectRatio;
        // A ratio that is not positive falls back to 1.77, roughly 16:9.
        if (aspectRatioLocal <= 0) {
            aspectRatioLocal = 1.77F;
        }
        // In portrait the height is the screen width divided by the ratio, for example 1080 / 1.77
        // rounds to 610 px. In landscape the preview fills its parent in both directions.
        RelativeLayout.LayoutParams previewImageParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , isPortrait ?
                Math.round(AppUtils.getScreenWidth(this) / aspectRatioLocal) : FrameLayout.LayoutParams.MATCH_PARENT);
        previewImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewImage.setLayoutParams(previewImageParams);
        // requestLayout is needed for the new size to be measured; invalidate only triggers a
        // redraw.
        previewImage.invalidate();
        previewImage.requestLayout();
    }

    private void onPreviewLoaded() {
        previewLoaded = true;
        // The black background fills the space around the image, which FIT_CENTER leaves when the
        // ratios differ.
        previewImage.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));

        updateShareMenuItem();
    }

    private void updatePlayerState(boolean valueChanged) {
        // Only a player that has started is stopped; the video surface is hidden only when
        // valueChanged is true, as it is on rotation.
        if (videoPlayer != null && videoPlayer.isStarted()) {
            videoPlayer.stop();
            if (valueChanged) {
                videoPlayer.hideVideo();
            }
        }

        // Restores the preview and play button that the play handler hid, provided the image
        // loaded and a clip exists.
        if (previewLoaded) {
            previewImage.setVisibility(View.VISIBLE);
        }

        if (hasPlayback) {
            playButton.setVisibility(View.VISIBLE);
            log.log("play button visible: true");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops playback but passes false, so the video surface is not hidden.
        updatePlayerState(false);
        // Paired with registerView in onResume, so the player SDK holds this activity only while
        // it is in the foreground.
        ZentarixVlcPlayerSdk.get().unregisterView(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Applies the action bar and system UI state for the current orientation each time the
        // activity resumes.
        updateActionBar(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        ZentarixVlcPlayerSdk.get().registerView(this);
    }
}
