/*
 * A RelativeLayout that inflates a surface or texture video layout, binds it to a libVLC
 * MediaPlayer's video output, and sizes the surface and its frame to fit the video. attachSurface
 * and detachSurface toggle that binding and the keep-screen-on flag; both need setPlayer, which
 * VlcPlayerSdk.createPlayer calls. Video dimensions arrive through onNewVideoLayout or
 * setVideoSize and feed updateLayout, which works out display bounds for the scaleMode and writes
 * them into layout params. The frame size comes from surfaceFrame's params in framed mode or from
 * the display otherwise, and is cached until resetFrame zeroes it.
 */
package com.zentarix.sdk.player.vlc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.MediaPlayer;

import player.VideoLayout;
import player.VideoLayout.SurfaceLayoutListener;
import player.VideoLayout.SurfaceReadyListener;

public class VlcVideoLayout extends RelativeLayout implements VideoLayout, IVLCVout.OnNewVideoLayoutListener {
	private ViewGroup container;
	private FrameLayout surfaceFrame;
	private SurfaceReadyListener surfaceReadyListener;
    private SurfaceLayoutListener surfaceLayoutChangedListener;
    private VideoSurface surfaceHolder;

    /**
     * Sample aspect ratio of the video; equal values mean square pixels, and setVideoSize sets
     * both to 1.
     */
    private int sarNum;
    private int sarDen;

    // size of the video
    private int videoWidth;
    private int videoHeight;

    // visible sizes
    private int visibleWidth;
    private int visibleHeight;

    // size of the frame or of the display
    private int frameWidth;
    private int frameHeight;

    /**
     * Set by the first non-zero onNewVideoLayout; later callbacks are ignored until resetFrame
     * clears it.
     */
    private boolean videoReady = false;
    /**
     * Selects a case in updateLayout's switch; a value with no case leaves the container size
     * unchanged, like case 3.
     */
    private int scaleMode;

    private MediaPlayer player;
    private boolean attached;
    /**
     * When true, the frame size is read from surfaceFrame's layout params; updateFrameSize
     * switches it off if those are not positive.
     */
    private boolean framedMode;

    /**
     * Both XML constructors use the SURFACE layout; only the programmatic constructor can choose
     * TEXTURE.
     */
    public VlcVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, LayoutType.SURFACE);

    }

    public VlcVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, LayoutType.SURFACE);
    }

    public VlcVideoLayout(Context context, LayoutType layoutType) {
        super(context);
        initViews(context, layoutType);
    }

    /**
     * Throws until setPlayer has run, so attachSurface, and updateLayout once a video size is
     * known, need the player set first.
     */
    private MediaPlayer getMediaPlayer() {
        if (player == null) {
            throw new IllegalStateException("Player must be initialized.");
        }
        return player;
    }

    private void initViews(Context context, LayoutType layoutType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = layoutType == LayoutType.SURFACE ? LayoutIds.surfaceLayoutId : LayoutIds.textureLayoutId;
        View rootView = inflater.inflate(layoutId, this, true);
        scaleMode = 0;
        framedMode = false;
        container = (ViewGroup) findViewById(ViewIds.videoContainerId);
        surfaceFrame = (FrameLayout) findViewById(ViewIds.surfaceFrameId);
        surfaceHolder = new VideoSurface(rootView, layoutType);
    }

    /**
     * For example, if surfaceFrame's width is MATCH_PARENT (-1), the positive check fails,
     * framedMode is switched off for good, and the display size is used instead.
     */
    private void updateFrameSize() {
        if (framedMode) {
            ViewGroup.LayoutParams layoutParams = surfaceFrame.getLayoutParams();
            int fw = layoutParams.width;
            int fh = layoutParams.height;
            if (fw * fh != 0 && fw > 0 && fh > 0) {
                frameWidth = fw;
                frameHeight = fh;
            } else {
                framedMode = false;
            }
        }
        if (!framedMode) {
            android.graphics.Point size = new android.graphics.Point();
            WindowManager wm = (WindowManager) surfaceFrame.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(size);
            frameWidth = size.x;
            frameHeight = size.y;
        }
    }

    @Override
    public void resetFrame() {
        // Zeroing frameWidth makes the next updateLayout recompute the frame size; clearing
        // videoReady lets the next onNewVideoLayout take effect.
        frameWidth = 0;
        frameHeight = 0;
        videoReady = false;
    }

    @Override
    public void setSurfaceSize(int frw, int frh, int srw, int srh) {
        ViewGroup.LayoutParams lp1 = surfaceHolder.getView().getLayoutParams();
        lp1.width = srw;
        lp1.height = srh;
        ViewGroup.LayoutParams lp2 = surfaceFrame.getLayoutParams();
        lp2.width = frw;
        lp2.height = frh;
    }

    @Override
    public void release() {
        detachSurface();
        attachSurface();
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        visibleWidth = width;
        visibleHeight = height;
        sarNum = 1;
        sarDen = 1;
        updateLayout();
        resetFrame();
    }

    @Override
    public void detachSurface() {
        if (!attached) {
            return;
        }
        // The state is read before detaching, so playback is paused only if it was running.
        boolean keepPlayerPaused = !getMediaPlayer().isPlaying();
        attached = false;
        getMediaPlayer().getVLCVout().detachViews();
        if (!keepPlayerPaused) {
            getMediaPlayer().pause();
        }
        container.setKeepScreenOn(false);
    }

    @Override
    public boolean isVideoReady() {
        return videoReady;
    }

    @Override
    public void updateLayout() {
        if (frameWidth == 0) {
            updateFrameSize();
        }
        // Nothing is sized until a video size is known; this also returns before getMediaPlayer is
        // called.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        IVLCVout vlcVout = getMediaPlayer().getVLCVout();
        if(vlcVout != null) {
            vlcVout.setWindowSize(frameWidth, frameHeight);
        }
        double container_width = container.getWidth();
        double container_height = container.getHeight();
        double displayWidth = container_width;
        double displayHeight = container_height;
        double videoPixelRatio;
        boolean verticalFrame = surfaceFrame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Outside framed mode, if the measured frame disagrees with the configured orientation,
        // for example a 1920x1080 frame while in portrait, the frame height and width become the
        // display box.
        boolean verticalFrameSurface = !framedMode && (frameWidth > frameHeight && verticalFrame || frameWidth < frameHeight && !verticalFrame);
        if (verticalFrameSurface) {
            displayWidth = frameHeight;
            displayHeight = frameWidth;
        }
        // A container that has not been laid out yet has zero size, so this returns and onLayout
        // retries once the size changes.
        if (displayWidth * displayHeight == 0) {
            return;
        }
        // visible width corrected by the sample aspect ratio
        double sarVisibleWidth;
        // Example: visible 720x576 with a SAR of 16:15 gives sarVisibleWidth 768 and a pixel ratio
        // of 768/576, about 1.333.
        if (sarDen == sarNum) {
            sarVisibleWidth = visibleWidth;
            videoPixelRatio = visibleWidth / (double) visibleHeight;
        } else {
            sarVisibleWidth = (double) visibleWidth * sarNum / sarDen;
            videoPixelRatio = sarVisibleWidth / visibleHeight;
        }
        double sourceAr = displayWidth / displayHeight;
        // Best fit example: a 1920x1080 box with a ratio of 1.333 keeps the height, so the width
        // becomes 1080*1.333 = 1440.
        switch (scaleMode) {
            case 0: // best fit
                if (sourceAr < videoPixelRatio) {
                    displayHeight = displayWidth / videoPixelRatio;
                } else {
                    displayWidth = displayHeight * videoPixelRatio;
                }
                break;
            case 1: // fit horizontal
                displayHeight = displayWidth / videoPixelRatio;
                break;
            case 2: // fit vertical
                displayWidth = displayHeight * videoPixelRatio;
                break;
            case 3: // fill
                break;
            case 4: // 16:9
                if (sourceAr < 1.7777777777777777) {
                    displayHeight = displayWidth / 1.7777777777777777;
                } else {
                    displayWidth = displayHeight * 1.7777777777777777;
                }
                break;
            case 5: // 4:3
                if (sourceAr < 1.3333333333333333) {
                    displayHeight = displayWidth / 1.3333333333333333;
                } else {
                    displayWidth = displayHeight * 1.3333333333333333;
                }
                break;
            case 6: // original
                displayHeight = visibleHeight;
                displayWidth = sarVisibleWidth;
                break;
        }
        // These locals shadow the fields and scale the full coded size by the same factor as the
        // visible part. For example, 1920x1088 coded and 1920x1080 visible, shown at 1920x1080,
        // gives a 1088-high surface.
        int frameWidth = (int) Math.ceil(videoWidth * displayWidth / visibleWidth);
        int frameHeight = (int) Math.ceil(videoHeight * displayHeight / visibleHeight);
        // The surface is rounded up and the frame down, so the surface always covers at least the
        // whole frame.
        int w = (int) Math.floor(displayWidth);
        int h = (int) Math.floor(displayHeight);
        setSurfaceSize(w, h, frameWidth, frameHeight);
        surfaceFrame.requestLayout();
        surfaceFrame.invalidate();
        surfaceHolder.getView().requestLayout();
        surfaceHolder.getView().invalidate();
        if (surfaceLayoutChangedListener != null) {
            surfaceLayoutChangedListener.onSurfaceLayoutChanged(this, w, h, frameWidth, frameHeight);
        }

    }

    @Override
    public Point getBounds() {
        ViewGroup.LayoutParams lp1 = surfaceFrame.getLayoutParams();
        return new Point(lp1.width, lp1.height);
    }

    @Override
    public View getSurfaceView() {
        return surfaceHolder.getView();
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void attachSurface() {
        // Clears any previously attached views before setting the video view; VideoSurface may
        // defer the attach until a texture is available.
        if (attached) {
            return;
        }
        resetFrame();
        attached = true;
        IVLCVout vlcVout = getMediaPlayer().getVLCVout();
        vlcVout.detachViews();
        surfaceHolder.setVideoView(vlcVout);
        surfaceHolder.attachVout(vlcVout, this);
        container.setKeepScreenOn(true);
        updateLayout();
    }

    public void setScaleMode(int scaleMode) {
        // Relayout runs only when the mode actually changes.
        if (scaleMode != this.scaleMode) {
            this.scaleMode = scaleMode;
            updateLayout();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Only disables a pending texture listener; the video output stays attached until
        // detachSurface is called.
        surfaceHolder.release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Also retries sizing that was skipped earlier because the container had zero size.
        if (changed) {
            updateLayout();
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-size reports are ignored. Only the first valid report is applied until resetFrame
        // runs, which attachSurface does on every attach.
        if (width * height == 0) {
            return;
        }
        if (videoReady) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        videoReady = true;
        updateLayout();
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(this);
        }
    }

    /**
     * No relayout happens here; the change takes effect the next time the frame size is recomputed
     * after resetFrame.
     */
    public void setFramedMode(boolean framedMode) {
        this.framedMode = framedMode;
    }

    void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void setSurfaceLayoutChangedListener(SurfaceLayoutListener layoutChangedListener) {
        this.surfaceLayoutChangedListener = layoutChangedListener;
    }

    @Override
    public void setSurfaceReadyListener(SurfaceReadyListener surfaceReadyListener) {
        this.surfaceReadyListener = surfaceReadyListener;
    }
}
