/*
 * Callbacks the touch listener uses to report taps and swipes, read the video size and zoom
 * switch, and apply a crop rectangle.
 */
package panzoom;

public interface PanZoomController {

    void onDoubleTap();

    void onTap();

    void onSideTap();

    void onQuickSwipe();

    boolean isZoomEnabled();

    int getVideoWidth();

    int getVideoHeight();

    void setCropRect(int left, int top, int right, int bottom);

}
