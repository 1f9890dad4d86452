/*
 * Draws a movable, resizable selection rectangle and shades everything outside it. The selection
 * is stored as two corner points, each a fraction (0..1) of the view size, and updateRects turns
 * them into pixel rectangles whenever the points or the view size change. Touch events go to a
 * GestureDetector, whose scroll deltas shift both corners, or else to a ScaleGestureDetector,
 * whose span changes grow or shrink the rectangle on every side. Both paths pass through the
 * shared dragListener, then clampPoints, updateRects and invalidate, in that order.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import android.view.ScaleGestureDetector;

import locator.ServiceLocator;
import logging.Logger;

/**
 * Selection is a view which can be used to select rectangle on arbitrary area and apply it to some picture
 * <p>
 * Rectangle coordinates come from [0,0] to [1,1] representing area (left-top,right-bottom)
 * </p>
 */

public class Selection extends View {
    private final Logger logger = ServiceLocator.get(Logger.class);

    /**
     * Top-left corner as fractions of the view width and height; endPoint is the bottom-right
     * corner.
     */
    private PointF startPoint;
    private PointF endPoint;
    /**
     * Pixel form of the two points; updateRects rebuilds it together with the four shaded mask
     * bands around it.
     */
    private Rect selectionRect;

    private Paint maskPaint;
    private Paint selectionPaint;
    /**
     * Set only by onSizeChanged; every conversion between pixels and fractions multiplies or
     * divides by these.
     */
    private int viewWidth;
    private int viewHeight;
    private Rect leftMask;
    private Rect rightMask;
    private Rect topMask;
    private Rect bottomMask;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Receives events from both detectors and holds the dragging flag that decides whether the
     * gesture detector sees events at all.
     */
    private SelectionListener dragListener;

    public Selection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void drawMasks(Canvas canvas) {
        canvas.drawRect(leftMask, maskPaint);
        canvas.drawRect(topMask, maskPaint);
        canvas.drawRect(bottomMask, maskPaint);
        canvas.drawRect(rightMask, maskPaint);
    }

    private void drawSelectionRect(Canvas canvas) {
        canvas.drawRect(selectionRect, selectionPaint);
    }

    private void init(Context context) {
        initPaints();
        startPoint = new PointF();
        endPoint = new PointF();
        selectionRect = new Rect();
        leftMask = new Rect();
        rightMask = new Rect();
        topMask = new Rect();
        bottomMask = new Rect();
        // Starts as a centred box covering 25% to 75% of each axis.
        startPoint.set(0.25f, 0.25f);
        endPoint.set(0.75f, 0.75f);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // If the scale detector cannot be created, the error is only logged and construction goes
        // on.
        try {
            scaleDetector = new ScaleGestureDetector(context, new SelectionScaleListener());
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        dragListener = new SelectionListener() {
            // Set when a pinch begins and cleared on a new touch-down or a release; while it is
            // set, onTouchEvent bypasses the gesture detector.
            boolean dragging = false;

            @Override
            public void onGestureDown() {
                dragging = false;
            }

            @Override
            public void onRelease() {
                dragging = false;
                invalidate();
            }

            @Override
            public boolean isDragging() {
                return dragging;
            }

            @Override
            public void onMove(float dx, float dy) {
                // Pixel deltas become fractions of the view; for example, a 54 px move in a 1080
                // px wide view shifts both x values by 0.05.
                float fx = pixelToPercentX(dx);
                float fy = pixelToPercentY(dy);
                // Both corners move by the same amount, so the size is kept and clampPoints only
                // has to push the box back inside.
                startPoint.set(startPoint.x + fx, startPoint.y + fy);
                endPoint.set(endPoint.x + fx, endPoint.y + fy);
                clampPoints();
                updateRects();
                invalidate();
            }

            @Override
            public void onScaleStart() {
                dragging = true;
            }

            @Override
            public void onScale(float unused, float span) {
                // The span change is converted with the view width only and applied to both axes;
                // a 108 px spread on a 1080 px view moves every edge out by 0.1, so the width
                // grows by 0.2.
                float f = pixelToPercentX(span);
                startPoint.set(startPoint.x - f, startPoint.y - f);
                endPoint.set(endPoint.x + f, endPoint.y + f);
                clampPoints();
                updateRects();
                invalidate();
            }
        };
    }

    private void initPaints() {
        selectionPaint = new Paint();
        selectionPaint.setColor(0xfffe9a10);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2);
        maskPaint = new Paint();
        // Alpha 200 of 255 leaves the content under the masks partly visible.
        maskPaint.setARGB(200, 50, 50, 50);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(0);
    }

    /**
     * Truncates toward zero, so 0.5 in a 1001 px view gives 500.
     */
    private int percentToX(float pixels) {
        return (int) (pixels * viewWidth);
    }

    private int percentToY(float pixels) {
        return (int) (pixels * viewHeight);
    }

    /**
     * Takes a float delta, while xToPercent takes an int position; both divide by the view width.
     */
    private float pixelToPercentX(float pixels) {
        return (pixels / viewWidth);
    }

    private float xToPercent(int pixels) {
        return ((float) pixels) / viewWidth;
    }

    private float pixelToPercentY(float pixels) {
        return pixels / viewHeight;
    }

    private float yToPercent(int pixels) {
        return ((float) pixels) / viewHeight;
    }

    /**
     * Updates selectionRect and mask rectangles after change of
     * view size or startPoint, endPoint parameters
     */
    void updateRects() {
        int top = percentToY(startPoint.y);
        int left = percentToX(startPoint.x);
        int right = percentToX(endPoint.x);
        int bottom = percentToY(endPoint.y);
        logger.debug(String.format("mSelectionRect: left=%d, top=%d, right=%d, bottom=%d", left, top, right, bottom));
        selectionRect.set(left, top, right, bottom);
        // Each mask leaves a 1 px gap to the selection edge. The side bands cover the full height,
        // while the top and bottom bands cover only the columns from left-1 to right+1, so the
        // corners are shaded by the side bands.
        leftMask.set(0, 0, selectionRect.left - 1, viewHeight);
        rightMask.set(selectionRect.right + 1, 0, viewWidth, viewHeight);
        topMask.set(selectionRect.left - 1, 0, selectionRect.right + 1, selectionRect.top - 1);
        bottomMask.set(selectionRect.left - 1, selectionRect.bottom + 1, selectionRect.right + 1, viewHeight);
    }

    /**
     * Keeps the selection size between the minimum and maximum and moves it back inside the view bounds.
     */
    void clampPoints() {
        // Inner bounds sit one pixel in from each view edge, as fractions; in a 1000 px wide view,
        // left is 0.001 and right is 0.999.
        float left = xToPercent(percentToX(0) + 1);
        float top = yToPercent(percentToY(0) + 1);
        float right = xToPercent(percentToX(1) - 1);
        float bottom = yToPercent(percentToY(1) - 1);
        float width = endPoint.x - startPoint.x;
        float height = endPoint.y - startPoint.y;
        // Size is corrected first, always by moving endPoint, so width and height each stay
        // between 0.07 and 0.98 of the view.
        if (width < 0.07f) {
            endPoint.set(startPoint.x + 0.07f, endPoint.y);
        } else if (width > 0.98f) {
            endPoint.set(startPoint.x + 0.98f, endPoint.y);
        }
        if (height < 0.07f) {
            endPoint.set(endPoint.x, startPoint.y + 0.07f);
        } else if (height > 0.98f) {
            endPoint.set(endPoint.x, startPoint.y + 0.98f);
        }
        // Recomputed so that the position pass below keeps the corrected size while it moves the
        // rectangle.
        width = endPoint.x - startPoint.x;
        height = endPoint.y - startPoint.y;
        // Each edge check moves both corners together. Because the right and bottom checks come
        // later, they decide the final position when the box is larger than the inner bounds.
        if (startPoint.x < left) {
            startPoint.set(left, startPoint.y);
            endPoint.set(startPoint.x + width, endPoint.y);
        }
        if (startPoint.y < top) {
            startPoint.set(startPoint.x, top);
            endPoint.set(endPoint.x, startPoint.y + height);
        }
        if (endPoint.x > right) {
            endPoint.set(right, endPoint.y);
            startPoint.set(endPoint.x - width, startPoint.y);
        }
        if (endPoint.y > bottom) {
            endPoint.set(endPoint.x, bottom);
            startPoint.set(startPoint.x, endPoint.y - height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelectionRect(canvas);
        drawMasks(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the size used by every conversion and rebuilds the rects, so the selection keeps
        // its relative position after a resize; the points are not clamped here.
        viewWidth = w;
        viewHeight = h;
        updateRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction();
        boolean processed = false;
        // While a pinch is active the gesture detector gets no events, so finger movement cannot
        // also drag the rectangle.
        if (!dragListener.isDragging()) {
            processed = gestureDetector.onTouchEvent(event);
        }
        // The scale detector only sees events the gesture detector did not claim; because onDown
        // returns false, a touch-down falls through to it, while claimed scroll moves do not.
        if (!processed) {
            processed = scaleDetector.onTouchEvent(event);
            if (processed) logger.debug("consumed Scale");
        } else {
            logger.debug("consumed Swipe");
        }
        // Release clears the dragging flag, so the next gesture starts in drag mode again.
        if (actionMasked == MotionEvent.ACTION_UP) {
            dragListener.onRelease();
        }
        return processed;
    }

    private interface SelectionListener {
        void onGestureDown();

        void onRelease();

        boolean isDragging();

        void onMove(float x, float y);

        void onScaleStart();

        void onScale(float scalefactor, float px);
    }

    private class SelectionScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Span at the previous scale event, so each onScale reports only the change since then;
         * spans of 300 then 330 give 30.
         */
        private float lastSpan;
        private float focusX;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            lastSpan = detector.getCurrentSpan();
            dragListener.onScaleStart();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getCurrentSpan();
            float factor = span - lastSpan;
            lastSpan = span;
            dragListener.onScale(focusX, factor);
            return true;
        }
    }

    private class GestureListener implements GestureDetector.OnGestureListener {
        private boolean active;
        /**
         * Last pointer position; deltas are new minus last, so positive values follow the finger's
         * direction.
         */
        private float lastX;
        private float lastY;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
            active = true;
            dragListener.onGestureDown();
            // Returning false leaves the down event unclaimed, so onTouchEvent also hands it to
            // the scale detector.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (active) {
                float x = e2.getX() - lastX;
                float y = e2.getY() - lastY;
                lastX = e2.getX();
                lastY = e2.getY();
                dragListener.onMove(x, y);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            logger.debug(null);
            // A fling ends the drag: later scroll events are ignored until the next onDown sets
            // active again.
            active = false;
            dragListener.onRelease();
            return true;
        }
    }
}
