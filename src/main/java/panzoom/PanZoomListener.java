/*
 * Turns touch events on a view into panning, pinch zooming, taps and swipes over a video that is
 * shown through a crop rectangle in video pixels. onTouch runs a small mode state machine. The
 * gesture detector it feeds first handles double-tap zoom through DoubleTapListener. pan and zoom
 * each recompute the crop from the origin and scale committed at the last finger lift (oldLeft,
 * oldTop, baseScale) and pass it to controller.setCropRect. updateMidPoint must run before zoom,
 * because it also loads the video size, view size and ratio that both computations use.
 */
package panzoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import logging.Logger;

public class PanZoomListener implements View.OnTouchListener {

    /**
     * NONE is a press that may still become a tap, DRAG pans, ZOOM pinches, and INVALID makes
     * ACTION_MOVE do nothing until the next ACTION_DOWN.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int INVALID = 3;
    private final Logger logger;

    private int mode = INVALID;//current gesture: none (possible click), drag, zoom or invalid
    private PointF downPoint = new PointF();//finger pressdown point
    private PointF midPoint = new PointF();//mid point of the two fingers
    private float initialDistance = 1f;//original distance when finger pressdown
    /**
     * Committed on each finger lift; zoom multiplies it by the ratio of the current finger spread
     * to the initial spread.
     */
    private float baseScale = 1f;//original multiplying power
    /**
     * Video pixels per view pixel, taken from the heights only and applied to both axes; a
     * 1080-pixel-high video in a 540-pixel-high view gives 2.
     */
    private float ratio = 1f;
    /**
     * Crop origin committed at the last finger lift; each move event recomputes the crop from it,
     * so successive moves do not add up.
     */
    private float oldLeft = 0f;
    private float oldTop = 0f;

    /**
     * Latest crop origin in video pixels, copied into oldLeft and oldTop when a finger lifts.
     */
    private float cropLeft = 0f;
    private float cropTop = 0f;
    private float currentScale = 1;//current multiplying power

    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * Zero until it is first fetched from the controller in updateMidPoint.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private View view;
    private final PanZoomController controller;
    private GestureDetectorCompat gestureDetector;
    /**
     * Start of the current press, used to time quick swipes.
     */
    private long downTime = 0;
    /**
     * Time of the previous tap; a second tap within 600 ms is reported as a double tap.
     */
    private long lastTapTime = 0;
    /**
     * Last scale set by zoom; a value above 1 makes the next double tap zoom back out, and the
     * initial 0 makes the first one zoom in.
     */
    private float targetScale = 0;

    public PanZoomListener(View view, Context context, PanZoomController controller, Logger logger) {
        this.logger = logger;
        this.controller = controller;
        this.view = view;
        this.gestureDetector = new GestureDetectorCompat(context, new DoubleTapListener());
    }

    /**
     * To record relative position information by pressdown (fingers in order)
     * The first finger key point
     */
    private void recordDownPoint(MotionEvent event) {
        // Uses raw screen coordinates to match the getRawX and getRawY values that ACTION_MOVE and
        // ACTION_UP compare against.
        downPoint.set(event.getRawX(), event.getRawY());
    }

    /**
     * The mid point of two fingers
     */
    private void updateMidPoint(MotionEvent event, boolean single) {
        try {
            // A double tap centres the zoom on the first pointer, and a pinch uses the average of
            // the first two pointers; with one pointer and single false, the previous midpoint is
            // kept.
            if (single) {
                midPoint.set(event.getX(0),
                        event.getY(0));
            } else if (event.getPointerCount() > 1) {
                midPoint.set((event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2);
            }
        } catch (Exception e) {
            // A failed pointer read is only logged; the size refresh below still runs.
            logger.logException(e);
        }
        // The video size is requested only while videoWidth is zero, so a zero answer is requested
        // again on the next call.
        if (videoWidth == 0) {
            videoWidth = controller.getVideoWidth();
            videoHeight = controller.getVideoHeight();
        }
        ratio = (float) videoHeight / view.getHeight();
        viewWidth = (float) view.getWidth();
        viewHeight = (float) view.getHeight();
    }

    /**
     * Calculate two touches of the distance
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public void pan(float panX, float panY) {
        // Panning needs a committed scale above 1; at scale 1 the whole video already fits the
        // view.
        if (baseScale <= 1) return;
        // Dividing the finger offset by the scale and multiplying by ratio converts view pixels to
        // video pixels, and dragging right moves the window left. With ratio 2, scale 2 and panX
        // 100, the origin moves 100 video pixels left and stops at 0.
        cropLeft = Math.max(0, oldLeft - ratio * panX / currentScale);
        cropTop = Math.max(0, oldTop - ratio * panY / currentScale);
        // Gap between the visible window's right side and the video's right edge. With video width
        // 1920, viewWidth 960, ratio 2, scale 2 and cropLeft 500, the window is 960 wide and the
        // gap is 460.
        float cropRight = videoWidth - cropLeft - viewWidth * ratio / currentScale;
        float cropBottom = videoHeight - cropTop - viewHeight * ratio / currentScale;

        // A negative gap means the window runs past the edge, so the window is pinned flush
        // against that edge.
        if (cropRight < 0) {
            cropLeft = videoWidth - 0 - viewWidth * ratio / currentScale;
            cropRight = 0;
        }
        if (cropBottom < 0) {
            cropTop = videoHeight - 0 - viewHeight * ratio / currentScale;
            cropBottom = 0;
        }
        logger.log("panX = " + panX + "; panY = " + panY);
        logger.log("CROP: left = " + cropLeft + "; top = " + cropTop + "; right = " + cropRight + "; bottom = " + cropBottom);
        // pan truncates the values with int casts, while zoom rounds them.
        controller.setCropRect((int) cropLeft, (int) cropTop, (int) cropRight, (int) cropBottom);
    }

    public void zoom(float distance) {
        //Get scale, clamped to [1, 8]
        float newScale = (baseScale * distance / initialDistance);
        currentScale = Math.max(Math.min(8, newScale), 1);
        // Remembered so that the next double tap knows whether to zoom out.
        targetScale = currentScale;
        // Keeps the video point under the midpoint fixed: that point sits at oldLeft +
        // mid.x·ratio/baseScale before the zoom and at cropLeft + mid.x·ratio/currentScale after
        // it. With mid.x 400, ratio 2 and the scale going from 1 to 2, the origin shifts right by
        // 400.
        cropLeft = Math.max(0, oldLeft + midPoint.x * ratio * (1 / baseScale - 1 / currentScale));
        cropTop = Math.max(0, oldTop + midPoint.y * ratio * (1 / baseScale - 1 / currentScale));
        float cropRight = videoWidth - cropLeft - viewWidth * ratio / currentScale;
        float cropBottom = videoHeight - cropTop - viewHeight * ratio / currentScale;

        // Pins the window to the video edges in the same way as pan.
        if (cropRight < 0) {
            cropLeft = videoWidth - 0 - viewWidth * ratio / currentScale;
            cropRight = 0;
        }
        if (cropBottom < 0) {
            cropTop = videoHeight - 0 - viewHeight * ratio / currentScale;
            cropBottom = 0;
        }
        logger.log("CROP: mMidPoint.x = " + midPoint.x + "; mMidPoint.y = " + midPoint.y + "; videoWidth = " + videoWidth + "; videoHeight = " + videoHeight + "; newSCALE = " + currentScale + "; scale = " + baseScale + "; ratio = " + ratio + "; viewWidth = " + viewWidth + "; viewHeight = " + viewHeight);
        logger.log("CROP: left = " + cropLeft + "; top = " + cropTop + "; right = " + cropRight + "; bottom = " + cropBottom + "old left = " + oldLeft + "; old top = " + oldTop);
        controller.setCropRect(Math.round(cropLeft), Math.round(cropTop), Math.round(cropRight), Math.round(cropBottom));
    }

    /**
     * onDown returns true so the detector keeps following the gesture and can recognise a second
     * tap; flings are consumed without any action.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Toggles zoom about the tap point. Passing initialDistance/targetScale gives
         * baseScale/targetScale, which is normally 1, and passing twice initialDistance doubles
         * baseScale. The new scale becomes baseScale on the next finger lift.
         */
        void zoomAt(MotionEvent event) {
            recordDownPoint(event);
            updateMidPoint(event, true);
            if (targetScale > 1) {
                zoom(initialDistance / targetScale);
            } else {
                zoom(initialDistance * 2);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returns false when zoom is disabled.
            if (controller.isZoomEnabled()) {
                zoomAt(e);
                return true;
            }
            return false;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With zoom disabled, the event is left unhandled and the gesture detector never sees it.
        if (!controller.isZoomEnabled()) return false;
        // The detector runs first, so a double-tap zoom happens before the switch below handles
        // the same event.
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDownPoint(event);//Record the first finger position
                logger.log("ACTION_DOWN - CLICK " + event.getActionIndex());
                mode = NONE;
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i("PanAndZoomListener", "ACTION_POINTER_1_DOWN");
                /***record second finger touch distance***/
                if (event.getPointerCount() > 1) {
                    // Only the first two pointers are measured, even when more fingers are down.
                    initialDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    logger.log("==oldDist:" + initialDistance + "===");
                    /***if the distance between the two fingers is at least 30, state is zoom state***/
                    if (initialDistance < 30) {
                        mode = INVALID;
                    } else {
                        mode = ZOOM;
                        // Fixes the zoom centre and refreshes the sizes for the rest of the pinch.
                        updateMidPoint(event, false);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch. The crop and scale become the new base, and
                // INVALID makes the remaining finger's moves do nothing until a new press.
                mode = INVALID;
                oldLeft = cropLeft;
                oldTop = cropTop;
                baseScale = currentScale;
                break;
            case MotionEvent.ACTION_MOVE:
                /***if mode is the NONE, and finger move at least 20, set DRAG mode***/
                if (mode == NONE
                        && distance(downPoint.x, downPoint.y, event.getRawX(), event.getRawY()) >= 20) {
                    mode = DRAG;
                }
                switch (mode) {
                    case NONE:
                        logger.log("ACTION_MOVE - CLICK");
                        break;
                    case DRAG:
                        logger.log("ACTION_MOVE - DRAG");
                        // The offset is measured from the original press, so each move sets an
                        // absolute position relative to oldLeft and oldTop.
                        float panX = event.getRawX() - downPoint.x;
                        float panY = event.getRawY() - downPoint.y;
                        pan(panX, panY);
                        break;
                    case ZOOM:
                        logger.log("ACTION_MOVE - ZOOM");
                        /***record finger moving distance, if at least 30, set zoom***/
                        if (event.getPointerCount() > 1) {
                            float newDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            if (newDistance >= 30) {
                                zoom(newDistance);
                            }
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP://finger leave off onTouch
                logger.log("ACTION_UP");
                if (mode == DRAG) {
                    float panX = event.getRawX() - downPoint.x;
                    float panY = event.getRawY() - downPoint.y;
                    long time = System.currentTimeMillis() - downTime;
                    // A swipe counts as quick when it lasts under 1000 ms and travels more than
                    // 100 px (10000 is 100 squared); panX 80 and panY 70 give 11300, which
                    // qualifies.
                    if (time < 1000 && panX * panX + panY * panY > 10000) {
                        controller.onQuickSwipe();
                        downTime = 0;
                    }
                }
                if (mode == NONE) {
                    logger.log("mode= onTouchDitect");
                    // Every tap reports onTap, even when it is also a side tap or the second tap
                    // of a double tap.
                    controller.onTap();
                    float width = view.getWidth();
                    float x = event.getX();
                    // tapZone runs from 0.5 at the left edge to -0.5 at the right edge, so a
                    // magnitude above 0.35 means the outer 15% of either side. In a 1000-pixel
                    // view, x 100 gives 0.4 and counts, while x 200 gives 0.3 and does not.
                    float tapZone = 0.5f - x / width;
                    if (Math.abs(tapZone) > 0.35f) {
                        controller.onSideTap();
                    }

                    long tapTime = System.currentTimeMillis();
                    // lastTapTime updates on every tap, so three quick taps report two double
                    // taps.
                    if (tapTime - lastTapTime < 600) {
                        controller.onDoubleTap();
                    }
                    lastTapTime = tapTime;
                }
                // Commits the crop and scale after every gesture, including drags and double-tap
                // zooms.
                oldLeft = cropLeft;
                oldTop = cropTop;
                baseScale = currentScale;
                mode = INVALID;
                break;
            default:
                // Other actions are only logged; mode stays unchanged and the event is still
                // consumed.
                logger.log("UNRECOGNIZED TOUCH EVENT");
        }
        return true;
    }
}
