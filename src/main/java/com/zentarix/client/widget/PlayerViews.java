/*
 * Lets the video player widget reach the views of one player screen, from the video surface and
 * its container to the control buttons, progress indicators, overlays and error text, without
 * knowing the layout that holds them.
 */
package com.zentarix.client.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentarix.sdk.player.vlc.VlcVideoLayout;

public interface PlayerViews {
    FrameLayout getSurfaceContainer();

    ImageView getPlayButton();
    View getPauseButton();
    View getReplayButton();
    View getCloseButton();
    View getToggleButton();

    ImageView getPlaceholder();

    VlcVideoLayout getVideoLayout();
    ProgressBar getProgressGroup();
    ProgressBarDeterminate getProgressBar();
    View getCompleteView();
    View getErrorView();

    View getTapOverlay();

    TextView getErrorText();
}
