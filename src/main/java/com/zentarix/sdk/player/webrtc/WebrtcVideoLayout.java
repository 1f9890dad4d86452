/*
 * A WebRTC SurfaceViewRenderer exposed as the player's VideoLayout. It records the frame size the
 * renderer reports, forwards first-frame and surface-size events to listeners, and keeps the
 * screen on during playback. Because the renderer scales frames itself, most surface-sizing hooks
 * are empty.
 */
package com.zentarix.sdk.player.webrtc;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import org.webrtc.SurfaceViewRenderer;

import player.VideoLayout;

/**
 * Video output (view) for webrtc player.
 */
public class WebrtcVideoLayout extends SurfaceViewRenderer implements VideoLayout, WebrtcVideoPlayer.RenderListener {
    /**
     * Zero until a size is reported; setVideoSize and onResolutionChanged both write these, and
     * the later call wins.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private SurfaceReadyListener surfaceReadyListener;
    private SurfaceLayoutListener surfaceLayoutListener;

    public WebrtcVideoLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public void attachSurface() {
    }

    @Override
    public void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
    }

    public void onPlaybackStopped() {
        WebrtcVideoPlayerFactory.logger().debug("Stop playback");
        setKeepScreenOn(false);
    }

    @Override
    public boolean isVideoReady() {
        // Both sides must be positive; for example, 1280x0 is not ready.
        return videoWidth > 0 && videoHeight > 0;
    }

    @Override
    public Point getBounds() {
        return new Point(getWidth(), getHeight());
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    public void onPlaybackStarted() {
        WebrtcVideoPlayerFactory.logger().debug("Start playback");
        setKeepScreenOn(true);
    }

    @Override
    public void onResolutionChanged(int w, int h) {
        WebrtcVideoPlayerFactory.logger().debug("Frame size changed: wxh=" + w + "x" + h);
        videoWidth = w;
        videoHeight = h;
    }

    @Override
    public void onFirstFrameRendered() {
        WebrtcVideoPlayerFactory.logger().debug("First frame rendered");

        // A listener set after the first frame is not told about it.
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(this);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int w, int h) {
        WebrtcVideoPlayerFactory.logger().debug("Surface size changed: wxh=" + w + "x" + h);
        // w and h are passed for both pairs of size arguments, since the surface shows the frame
        // at its own size.
        if (surfaceLayoutListener != null) {
            surfaceLayoutListener.onSurfaceLayoutChanged(this, w, h, w, h);
        }
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public void setSurfaceLayoutChangedListener(SurfaceLayoutListener listener) {
        surfaceLayoutListener = listener;
    }

    @Override
    public void setSurfaceReadyListener(SurfaceReadyListener listener) {
        surfaceReadyListener = listener;
    }

    public void onFrameStatistics(int audibleIndex, int visibleIndex, int surfaceIndex, int renderedIndex) {
    }

    @Override
    public void detachSurface() {
    }

    @Override
    public void release() {

    }

    /**
     * Frees the renderer's EGL context and render thread; the player calls it when it is disposed.
     * release() is the player screen's restart hook, and the renderer stays in use then.
     */
    void releaseRenderer() {
        super.release();
    }

    /**
     * The renderer scales the picture into the view itself (aspect fit), so the player pushes no
     * frame or surface sizes.
     */
    @Override
    public boolean hasFixedSizes() {
        return true;
    }

    @Override
    public void setSurfaceSize(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight) {
    }

    @Override
    public void resetFrame() {
    }

    /**
     * Only requests a new layout pass; the renderer itself fits the picture into the new bounds.
     */
    @Override
    public void updateLayout() {
        requestLayout();
    }
}
