package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

/**
 * Stand-in for libVLC's video output (see LibVLC): it remembers the view and whether it is
 * attached, and draws nothing.
 */
public class IVLCVout {

    /**
     * Told the size of the decoded picture; the stand-in decodes nothing, so it is never told.
     */
    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    private Object view;
    private boolean attached;

    public void setVideoView(SurfaceView view) {
        this.view = view;
    }

    public void setVideoView(TextureView view) {
        this.view = view;
    }

    public void attachViews(OnNewVideoLayoutListener listener) {
        attached = view != null;
    }

    public void detachViews() {
        attached = false;
    }

    public boolean areViewsAttached() {
        return attached;
    }

    public void setWindowSize(int width, int height) {
    }
}
