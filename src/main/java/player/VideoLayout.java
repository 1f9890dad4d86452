/*
 * Lets a player size, attach and release its drawing surface, and learn through two settable
 * listeners when the surface is ready and how it was laid out. The two default methods let a
 * layout skip pushed sizes or get ready before playback without every implementation having to
 * write them.
 */
package player;

import android.graphics.Point;
import android.view.View;

/**
 * The view a VideoPlayer draws into. It tells when its surface is ready and when the surface's
 * layout changes.
 */
public interface VideoLayout {

    interface SurfaceReadyListener {
        void onSurfaceReady(VideoLayout layout);
    }

    interface SurfaceLayoutListener {
        /**
         * The frame the picture is shown in, and the surface it is drawn on, which covers the frame.
         */
        void onSurfaceLayoutChanged(VideoLayout layout, int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight);
    }

    void setVideoSize(int width, int height);

    /**
     * Sizes the frame (frameWidth x frameHeight) and the surface drawn in it.
     */
    void setSurfaceSize(int frameWidth, int frameHeight, int surfaceWidth, int surfaceHeight);

    void resetFrame();

    void updateLayout();

    void attachSurface();

    void detachSurface();

    boolean isVideoReady();

    void release();

    int getVideoWidth();

    int getVideoHeight();

    Point getBounds();

    View getSurfaceView();

    void setSurfaceReadyListener(SurfaceReadyListener listener);

    void setSurfaceLayoutChangedListener(SurfaceLayoutListener listener);

    /**
     * True when the layout sizes its picture itself, so the player pushes no frame or surface
     * sizes.
     */
    default boolean hasFixedSizes() {
        // By default the layout takes the frame and surface sizes that the player pushes.
        return false;
    }

    /**
     * Called before a playback starts.
     */
    default void prepare() {
    }
}
