/*
 * Drives one inline video player. start binds the views from a PlayerViews, wires the buttons,
 * creates a VLC player (or leaves that to reconfigureVideo when the surface is auto-created) and
 * loads the URL. The player then reports back through the listener methods: the first full buffer
 * reveals the video and each buffering update swaps the spinner and the position bar, position
 * updates move that bar, and errors and completion choose between the complete and error overlays.
 * Requested visibility is kept in each view's tag so repeated requests do nothing, and a timer
 * hides the tap overlay after five seconds. start must run before most other instance methods,
 * since they use the views and player it sets.
 */
package com.zentarix.client.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.ValueListener;
import com.zentarix.sdk.player.vlc.ZentarixVlcPlayerSdk;
import com.zentarix.sdk.player.vlc.LayoutType;
import com.zentarix.sdk.player.vlc.VlcVideoLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;
import locator.ServiceLocator;
import player.VideoPlayer;

/**
 * Acts as the player's completion, buffering, error and stats listener once attachPlayerCallbacks
 * has registered it.
 */
public class VideoPlayerWidget implements VideoPlayer.CompleteListener, VideoPlayer.BufferingListener,
        VideoPlayer.ErrorListener, VideoPlayer.StatsListener {
    /**
     * Which overlay showOverlay puts up: the tap controls, the end-of-clip view or the error view.
     */
    private static enum OverlayState {
        OnTap,
        OnComplete,
        Error
    }

    private final Context context;

    private View completeView;
    private View tapOverlay;
    private View playButton;
    private View errorView;
    private View progressGroup;
    /**
     * Timer for the tap overlay's hide task; cancelHideTimer cancels it and sets the field to
     * null.
     */
    private Timer hideTimer;
    private FrameLayout surfaceContainer;
    private ProgressBarDeterminate progressBar;
    private ImageView placeholderView;
    /**
     * Last buffering state from onBufferingUpdate, true while the reported value is under 100.
     */
    private boolean buffering;

    /**
     * Told to reset after a close click and to move to index 0 when playback completes.
     */
    private ValueListener playbackListener;
    private VideoPlayer player;
    private VlcVideoLayout videoLayout;
    /**
     * Angle passed to start; reconfigureVideo hands it to the player only when it is 180.
     */
    private int rotation;
    private String url;
    private Logger logger = ServiceLocator.get(Logger.class);
    /**
     * Set by onError and cleared when a buffering update reaches 100, so a completion that follows
     * an error with no full buffer in between shows the error overlay.
     */
    private boolean hasError = false;

    public VideoPlayerWidget(Context context) {
        this.context = context;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Plays on a started clip whose playback the player holds but is not running, as after the
     * screen was paused.
     */
    public void resume() {
        if (started && player != null && !player.isPlaying()) {
            player.play();
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Set by start and not cleared anywhere in this class, so isStarted stays true after stop.
     */
    private boolean started = false;
    /**
     * When true, reconfigureVideo builds a new VlcVideoLayout and player on every load instead of
     * using the layout from PlayerViews.
     */
    private boolean autoSurface;
    private boolean frameMode;
    private int ratioMode;
    /**
     * When showVideo last revealed the video, reset to 0 by start; wasRecentlyStarted measures
     * against it.
     */
    private long lastStartTime = 0;

    // whether the video has already been revealed for the current playback
    private boolean firstFrameShown = false;

    public void start(PlayerViews playerViews, String url, final ValueListener playbackListener, int rotation, boolean hasArchive, boolean autoSurface, boolean frameMode, int ratioMode) {
        logger.debug("start: "+url);
        // With this at 0, a completion before any frame is shown counts as not recent (now minus 0
        // is far over 1000 ms), so the complete overlay appears unless hasError is set.
        lastStartTime = 0;
        this.autoSurface = autoSurface;
        this.frameMode = frameMode;
        this.ratioMode = ratioMode;

        this.playbackListener = playbackListener;

        progressBar = playerViews.getProgressBar();
        progressBar.setProgress(0);

        progressGroup = playerViews.getProgressGroup();
        surfaceContainer = playerViews.getSurfaceContainer();
        completeView = playerViews.getCompleteView();
        tapOverlay = playerViews.getTapOverlay();
        errorView = playerViews.getErrorView();

        this.url = url;

        playButton = playerViews.getPlayButton();
        final View pauseButton = playerViews.getPauseButton();
        final View replayButton = playerViews.getReplayButton();
        final View closeButton = playerViews.getCloseButton();
        View toggleButton = playerViews.getToggleButton();
        placeholderView = playerViews.getPlaceholder();

        TextView errorText = playerViews.getErrorText();
        // hasArchive decides both the error text and whether tapping the error view closes the
        // player.
        errorText.setText(hasArchive ? R.string.cardview_Error_WithArchive : R.string.cardview_Error_NoArchive);

        // The toggle only stops playback; when nothing is playing, a click does nothing.
        toggleButton.setOnClickListener((v) -> onPlayButtonClick(v));

        if (closeButton != null) {
            // The close button is wired to restart, which reloads the same URL rather than closing
            // the player.
            closeButton.setOnClickListener((v) -> onRetryClick(v));
        }

        // Pause, replay and, with an archive, the error view share one listener that stops
        // playback and then tells the caller to reset.
        View.OnClickListener o = (v) -> {
            onCloseClick(playbackListener, v);
        };

        if (pauseButton != null) {
            pauseButton.setOnClickListener(o);
        }

        if (replayButton != null) {
            replayButton.setOnClickListener(o);
        }

        if (hasArchive) {
            errorView.setOnClickListener(o);
        }

        logger.debug("started for: "+url+"; angle: "+rotation);
        this.rotation = rotation;
        started = true;

        // With a fixed surface the player is created once here against the provided layout; with
        // autoSurface, reconfigureVideo creates both the layout and the player.
        if (!autoSurface) {
            videoLayout = playerViews.getVideoLayout();
            player = ZentarixVlcPlayerSdk.get().createPlayer(context, videoLayout);
            attachPlayerCallbacks();
        }

        logger.debug("restart() 2");
        // Loads the URL into the player; from here on the UI follows the registered callbacks and
        // the button clicks.
        reconfigureVideo();
    }

    /**
     * Registers this widget for all four player callbacks. It runs again after stop and on each
     * reconfigure, and returns at once while no player exists.
     */
    private void attachPlayerCallbacks() {
        logger.debug(null);
        if(player == null) {
            return;
        }

        logger.debug("mPlayer/before setup callbacks");
        player.setCompleteListener(this);
        player.setBufferingListener(this);
        player.setErrorListener(this);
        player.setStatsListener(this);
        logger.debug("mPlayer/after setup callbacks");
    }

    /**
     * Clears state left by animateOut and setVisibilityAnimated. A fresh Object tag is not an
     * Integer, so the next override check reads -1 and the next request is applied; scale and
     * alpha go back to 1.
     */
    public static void resetAndSetVisibility(View view, int visibility) {
        view.setTag(new Object());
        view.clearAnimation();
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
        view.setVisibility(visibility);
    }

    /**
     * Sets a view's visibility, optionally with a 200 ms fade, and calls onEnd when done. With
     * useOverrideLogic the last requested value is kept in the tag and a repeated request only
     * runs onEnd, so two GONE requests in a row start just one fade-out.
     */
    public static void setVisibilityAnimated(final View view, final int visibility, boolean useOverrideLogic, boolean isAnimated, final Runnable onEnd) {
        if(useOverrideLogic) {
            // the view's tag holds the last requested visibility
            int oldVisibility;
            // A missing or non-Integer tag becomes -1, which matches no visibility constant, so
            // the request goes through.
            try {
                Integer oldVisibilityBoxed = (Integer)view.getTag();
                oldVisibility = oldVisibilityBoxed != null ? oldVisibilityBoxed : -1;
            } catch(Exception e) {
                oldVisibility = -1;
            }
            if(oldVisibility == visibility) {
                if(onEnd != null) onEnd.run();
                return;
            }
            // The tag is updated before the fade starts, so an identical request made during the
            // fade is ignored rather than restarting it.
            view.setTag(visibility);
        }

        // Any running fade on the view is dropped; the new request replaces it.
        view.clearAnimation();
        if(!isAnimated) {
            view.setVisibility(visibility);
            if(onEnd != null) onEnd.run();
            return;
        }

        // For both fades the visibility itself is only applied in onAnimationEnd, after the 200 ms
        // run.
        if(visibility == View.VISIBLE) {
            Animation a = new AlphaAnimation(0, 1);
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(200);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(visibility);
                    if(onEnd != null) onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(a);
        } else if(visibility == View.GONE || visibility == View.INVISIBLE) {
            Animation a = new AlphaAnimation(1, 0);
            a.setInterpolator(new AccelerateInterpolator());
            a.setDuration(200);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(visibility);
                    if(onEnd != null) onEnd.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(a);
        } else {
            view.setVisibility(visibility);
            if(onEnd != null) onEnd.run();
        }
    }

    /**
     * Scales a view up to twice its size while fading it out over 400 ms. The tag is set to null
     * at the start; if nothing sets it during the animation the view ends GONE, otherwise a
     * visibility request made meanwhile wins and the view is reset at its current visibility.
     */
    public static void animateOut(final View view) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 2.0f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 2.0f);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.0f);
        final AnimatorSet set = new AnimatorSet();

        set.playTogether(scaleX, scaleY, alpha);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setTag(null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(view.getTag() == null) resetAndSetVisibility(view, View.GONE);
                else {
                    resetAndSetVisibility(view, view.getVisibility());
                    view.setTag(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(400);
        set.start();
    }

    private void cancelHideTimer() {
        logger.debug(null);
        if(hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    private void hideProgress() {
        logger.debug(null);
        // The position bar is switched off at once while the spinner group fades out.
        setVisibilityAnimated(progressBar, View.GONE, true, false, null);
        setVisibilityAnimated(progressGroup, View.GONE, true, true, null);
        logger.debug("progress hidden");
    }

    /**
     * While buffering, the spinner group shows and the position bar hides; when buffering ends
     * they swap.
     */
    private void updateBufferingState(boolean buffering) {
        setVisibilityAnimated(progressBar, buffering ? View.GONE : View.VISIBLE, true, true, null);
        setVisibilityAnimated(progressGroup, buffering ? View.VISIBLE : View.GONE, true, true, null);
    }

    /**
     * A null tag makes the next override check in setVisibilityAnimated read -1, so the next
     * request is applied.
     */
    public static void resetView(View view) {
        view.setVisibility(View.GONE);
        view.setTag(null);
    }

    /**
     * Returns to the plain view: no complete, tap or error overlay, and the position bar fading
     * in. The play button is reset to visible only when asked and nothing is playing.
     */
    private void showIdleState(boolean resetPlayButton) {
        logger.debug(null);
        completeView.setVisibility(View.GONE);
        setVisibilityAnimated(progressBar, View.VISIBLE, true, true, null);

        setVisibilityAnimated(tapOverlay, View.GONE, true, false, null);
        errorView.setVisibility(View.GONE);
        if(resetPlayButton && !isPlaying()) resetAndSetVisibility(playButton, View.VISIBLE);
    }

    /**
     * Each overlay first cancels any pending tap-hide task and hides the play button, so only the
     * chosen overlay is up.
     */
    private void showOverlay(OverlayState state) {
        logger.debug(state);
        cancelHideTimer();
        resetAndSetVisibility(playButton, View.GONE);
        switch (state) {
            case OnTap:
                logger.debug("On tap overlay show...");
                setVisibilityAnimated(progressBar, View.GONE, true, true, null);
                setVisibilityAnimated(tapOverlay, View.VISIBLE, true, true, null);
                completeView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                if(hideTimer != null) hideTimer.cancel();
                hideTimer = new Timer();
                // hide the tap overlay again after a few seconds
                hideTimer.schedule(new TimerTask() {
                    private void applyHide() {
                        setVisibilityAnimated(progressBar, View.VISIBLE, true, true, null);
                        setVisibilityAnimated(tapOverlay, View.GONE, true, true, null);
                    }

                    @Override
                    public void run() {
                        // Timer runs its tasks on its own thread, so the view changes are posted
                        // through progressBar to the UI thread.
                        progressBar.post(() -> applyHide());
                    }
                }, 5000);
                break;
            case Error:
                // The error overlay also removes both progress indicators.
                hideProgress();
                completeView.setVisibility(View.GONE);
                setVisibilityAnimated(tapOverlay, View.GONE, true, false, null);
                errorView.setVisibility(View.VISIBLE);
                break;
            case OnComplete:
                completeView.setVisibility(View.VISIBLE);
                setVisibilityAnimated(tapOverlay, View.GONE, true, false, null);
                errorView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps a 0-to-1 fraction onto a 0-1000 bar; for example 0.4567 gives round(456.7) = 457, and 1
     * fills the bar.
     */
    private void updateProgress(float percent) {
        progressBar.setMax(1000);
        progressBar.setProgress(Math.round(percent*1000));
    }

    /**
     * Toggles the tap overlay: a tap while it is up returns to the idle view, otherwise any
     * complete view is cleared and the overlay is shown for five seconds.
     */
    public void onTap() {
        boolean shown = tapOverlay.getVisibility() == View.VISIBLE;
        logger.debug("shown: "+shown);
        if(shown) {
            showIdleState(true);
        } else {
            if(completeView.getVisibility() == View.VISIBLE) completeView.setVisibility(View.GONE);
            showOverlay(OverlayState.OnTap);
        }
    }

    @Override
    public void onPlayerCompleted(VideoPlayer videoPlayer) {
        logger.debug("STATE_PLAYER_COMPLETED");
        onPlaybackCompleted();
        if(hasError) {
            logger.debug("STATE_PLAYER_COMPLETED: WITH_ERROR");
            showOverlay(OverlayState.Error);
        }
    }

    @Override
    public void onPositionChanged(VideoPlayer videoPlayer, final float percent) {
        // Posted through the progress bar so the update runs on the UI thread, whichever thread
        // the player calls from.
        progressBar.post(() -> updateProgress(percent));
    }

    @Override
    public void onError(VideoPlayer videoPlayer) {
        logger.error("VLC error");
        // Only marks the error and clears progress; the error overlay waits for completion, and a
        // later full buffer clears the flag.
        hasError = true;
        hideProgress();
    }

    // stops the player on a background thread and waits until it is done
    private void stopPlayerSync() {
        logger.debug("stopPlayerSync stopping...");
        final AtomicBoolean done = new AtomicBoolean(false);
        Thread t = new Thread(new Runnable() {
            public void run() {
                if(player != null) {
                    player.stop();
                }
                done.set(true);
            }
        });
        t.start();
        // Polls every 10 ms until the stop thread sets done; an interrupt during the wait is
        // wrapped in a RuntimeException.
        while(!done.get()) {
            try {
                Thread.sleep(10);
            } catch(InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        logger.debug("stopPlayerSync stopped");
    }

    /**
     * Runs once per load, on the first full buffer: the placeholder fades out, the video layout is
     * shown and lastStartTime records the moment for wasRecentlyStarted.
     */
    private void showVideo() {
        logger.debug(null);
        setVisibilityAnimated(placeholderView, View.INVISIBLE, false, true, null);
        logger.debug("placeholder/INVISIBLE");
        videoLayout.setVisibility(View.VISIBLE);
        logger.debug("mVideoLayout.setVisibility(visible) 1");

        lastStartTime = System.currentTimeMillis();
    }

    private void onPlayButtonClick(View unused) {
        if(isPlaying()) {
            stop();
        }
    }

    private void onRetryClick(View unused) {
        restart();
    }

    private void onCloseClick(ValueListener playbackListener, View unused) {
        stop();
        playbackListener.onReset();
    }

    /**
     * Puts the placeholder back over the video until the reloaded stream's first full buffer
     * reveals it again.
     */
    private void restart() {
        logger.debug(null);
        placeholderView.setVisibility(View.VISIBLE);
        logger.debug("placeholder/VISIBLE");

        logger.debug("restart() 3");
        reconfigureVideo();

        showIdleState(false);
    }

    /**
     * Resets the caller's index to 0 and picks the overlay: error if the video appeared less than
     * a second ago or an error was reported, complete otherwise. For example, revealed at 5000 ms
     * and completed at 5600 ms gives 600 < 1000, so the error overlay appears.
     */
    private void onPlaybackCompleted() {
        logger.debug(null);
        playbackListener.onIndexChanged(0);
        hideProgress();
        if(wasRecentlyStarted() || hasError) {
            logger.error("error: to short");
            showOverlay(OverlayState.Error);
        } else {
            showOverlay(OverlayState.OnComplete);
        }
    }

    private boolean wasRecentlyStarted() {
        logger.debug(null);
        return System.currentTimeMillis()-lastStartTime < 1000;
    }

    /**
     * Each call rearms the first-frame reveal and, with autoSurface, replaces the layout and the
     * player before loading the URL.
     */
    private void reconfigureVideo() {
        logger.debug(null);
        firstFrameShown = false;

        if (autoSurface) {
            logger.debug("surface view: auto");
            // The old layout is removed from whichever frame holds it before the container is
            // cleared.
            boolean surfaceViewAddedToFrame = videoLayout!=null && videoLayout.getParent()!=null;
            if (surfaceViewAddedToFrame) {
                logger.debug("surface view: remove from parent");
                ((FrameLayout) videoLayout.getParent()).removeView(videoLayout);
            }

            logger.debug("surface view: recreated");
            VlcVideoLayout previousSurfaceView = videoLayout;

            if(previousSurfaceView != null) {
                previousSurfaceView.resetFrame();
            }
            surfaceContainer.removeAllViews();
            // API level 24 and below get a texture-based layout, newer levels a surface-based one.
            videoLayout = new VlcVideoLayout(context, (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) ? LayoutType.TEXTURE : LayoutType.SURFACE);
            surfaceContainer.addView(videoLayout);

            // The previous player is stopped and disposed before a new one is created against the
            // new layout.
            if(player != null) {
                player.stop();
                player.dispose();
            }

            player = ZentarixVlcPlayerSdk.get().createPlayer(context, videoLayout);
            attachPlayerCallbacks();
            // The layout was just added to the container, so the placeholder, spinner, play button
            // and error view are brought to the front again.
            placeholderView.bringToFront();
            logger.debug("placeholder/TO FRONT");
            progressGroup.bringToFront();

            playButton.bringToFront();
            errorView.bringToFront();
        } else {
            logger.debug("surface view: not auto");
        }

        // Runs in both modes; when autoSurface is off it registers the callbacks on the player
        // created in start.
        attachPlayerCallbacks();

        videoLayout.setScaleMode(ratioMode);
        videoLayout.setFramedMode(frameMode);
        videoLayout.updateLayout();
        player.load(url);
        // Only a 180-degree angle is passed on; any other value leaves the player unrotated.
        if(rotation == 180) {
            player.setRotation(rotation);
        }
    }

    /**
     * Waits until the player has stopped, registers the callbacks again, clears the layout's frame
     * and returns the UI to idle with the play button shown.
     */
    public void stop() {
        logger.debug("stop called");
        if(player != null) {
            logger.debug("mPlayer before stop() and reset()");
            stopPlayerSync();
            attachPlayerCallbacks();
        }
        if(videoLayout != null) {
            videoLayout.resetFrame();
        }
        showIdleState(true);
        // Runs after showIdleState, which starts fading the position bar in; this call leaves both
        // progress indicators hidden.
        hideProgress();
    }

    @Override
    public void onBufferingUpdate(VideoPlayer videoPlayer, float v) {
        // Any value under 100 counts as buffering: 99.9 keeps the spinner, while 100 clears
        // hasError and, the first time, reveals the video.
        buffering = v < 100;
        if(!buffering) {
            hasError = false;
            logger.debug("STATE_PLAYER_PLAY");

            if(!firstFrameShown) {
                showVideo();
                firstFrameShown = true;
            }
        }
        updateBufferingState(buffering);
    }

    /**
     * Hides the video layout in either mode and resets the container to fill its parent.
     */
    public void hideVideo() {
        logger.debug(null);
        if(autoSurface) {
            logger.debug("mVideoLayout.setVisibility(invisible) 3");
            videoLayout.setVisibility(View.INVISIBLE);
        } else {
            logger.debug("mVideoLayout.setVisibility(invisible) 3");
            videoLayout.setVisibility(View.INVISIBLE);
        }

        if(surfaceContainer != null) {
            ViewGroup.LayoutParams params = surfaceContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceContainer.setLayoutParams(params);
            surfaceContainer.invalidate();
            surfaceContainer.requestLayout();
        }
    }

    /**
     * videoLayout is only set after start or reconfigureVideo, so calling this before them
     * throws.
     */
    public void releaseSurface() {
        videoLayout.detachSurface();
    }
}
