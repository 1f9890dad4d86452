/*
 * Draws a resizable rectangular selection over the view, dims everything outside it, and keeps it
 * on a grid of 12 columns by 8 rows. Touches pass from onTouchEvent into a GestureDetector. Its
 * listener decides on each down event whether one corner is being resized or the whole rectangle
 * moved, and forwards pixel deltas to an internal drag listener. That listener edits the raw
 * fractional corners, derives grid-aligned snapped corners through snapToGrid or clampSelection,
 * rebuilds the pixel rectangles in updateRects and invalidates. Callers read and write the
 * selection as integer grid cells through the getApi methods and setSelection, and every pixel
 * conversion uses the size recorded in onSizeChanged.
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

import com.extcam.cameraviewer.R;

import locator.ServiceLocator;
import logging.Logger;

public class MotionAreaSelection extends View {
    private final Logger logger = ServiceLocator.get(Logger.class);

    // Variables for selecting/dragging selection
    private PointF selectionStart; // Store selection start coordinate
    /**
     * Raw corners as fractions of the view, 0 to 1 on each axis, with start the top-left and end
     * the bottom-right; gestures edit these directly and they may lie between grid lines.
     */
    private PointF selectionEnd; // Store selection end coordinate

    /**
     * Grid-aligned copies of the raw corners; only these are turned into pixels and reported by
     * the getApi methods, so the visible box always sits on grid lines.
     */
    private PointF snappedStart; // Snapped start point
    private PointF snappedEnd; // Snapped end point

    // Drawing paints and objects
    private Paint strokePaint; // Paint to draw strokes
    private Paint dimPaint; // Paint to dim areas outside selection
    private Paint handlePaint; // Paint for the corner handles

    /**
     * Pixel rectangles rebuilt from the snapped corners by updateRects; onDraw only paints them.
     */
    private Rect selectionRect; // Rectangle representing selection

    /**
     * Four bands that cover the view outside the selection and are filled with dimPaint.
     */
    private Rect outsideLeftRect;
    private Rect outsideRightRect;
    private Rect outsideTopRect;
    private Rect outsideBottomRect;

    /**
     * Each corner handle is two thin bars meeting in an L; they are sized and drawn only while
     * drawCorners is set.
     */
    private Rect handleTopLeftHorizontal;
    private Rect handleTopLeftVertical;

    private Rect handleTopRightHorizontal;
    private Rect handleTopRightVertical;

    private Rect handleBottomRightHorizontal;
    private Rect handleBottomRightVertical;

    private Rect handleBottomLeftVertical;
    private Rect handleBottomLeftHorizontal;

    // View dimensions
    private int width, height;

    // Gesture detection
    private GestureDetector gestureDetector;  // Gesture detector
    private SelectionDragListener dragListener;  // Drag listener

    /**
     * Gate for onTouchEvent, set through setEnabled; it starts false, so the view ignores touches
     * until enabled.
     */
    private boolean touchEnabled = false;
    /**
     * Degrees by which onDraw rotates the canvas about the view centre; values within one degree
     * of zero are ignored.
     */
    private float manualRotation = 0;
    private boolean drawCorners = false;

    /**
     * Stores the flag without calling the superclass, so it only decides whether onTouchEvent
     * reacts; the view's own enabled state is left unchanged.
     */
    @Override
    public void setEnabled(boolean enable) {
        touchEnabled = enable;
    }

    /**
     * Turns touch events into either a corner resize or a move of the whole selection: onDown
     * picks the mode, onScroll feeds incremental pixel deltas to dragListener, and onFling ends
     * the gesture.
     */
    private class SelectionGestureListener implements GestureDetector.OnGestureListener {
        // true while a corner of the selection is being dragged
        private boolean draggingSelection;
        // true while the whole selection is being moved
        private boolean scrolling;
        /**
         * Pixel position of the previous event while the whole selection is being moved.
         */
        private float lastX, lastY;
        /**
         * Pixel position of the previous event while a corner is being resized; it is reset after
         * each delta so deltas do not pile up.
         */
        private float dragStartX;
        private float dragStartY;
        /**
         * 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left, 0 none; the same numbering as
         * the cases in resizeSelection.
         */
        private int activeCorner;

        @Override
        public boolean onDown(MotionEvent e) {
            // The touch is converted to fractions so it can be compared with the fractional
            // corners.
            float touchX = toFractionX(e.getX());
            float touchY = toFractionY(e.getY());
            activeCorner = 0;
            // Placeholder that is overwritten as soon as a corner qualifies; when no corner is
            // near, it is only logged.
            double minDistance = 100500;
            boolean foundCorner = false;

            // Corners are tested in a fixed order, and a later corner replaces the current choice
            // only when strictly closer, so a tie keeps the earlier corner; on a small box one
            // touch can be near several corners and the nearest wins.
            if (isNear(touchX, touchY, selectionStart.x, selectionStart.y)) {
                minDistance = distance(touchX, touchY, selectionStart.x, selectionStart.y);
                activeCorner = 1;
                foundCorner = true;
            }

            if (isNear(touchX, touchY, selectionEnd.x, selectionStart.y)) {
                double distanceToCorner = distance(touchX, touchY, selectionEnd.x, selectionStart.y);
                if (!foundCorner) {
                    minDistance = distanceToCorner;
                    activeCorner = 2;
                    foundCorner = true;
                } else if (distanceToCorner < minDistance) {
                    minDistance = distanceToCorner;
                    activeCorner = 2;
                }
            }

            if (isNear(touchX, touchY, selectionEnd.x, selectionEnd.y)) {
                double distanceToCorner = distance(touchX, touchY, selectionEnd.x, selectionEnd.y);
                if (!foundCorner) {
                    minDistance = distanceToCorner;
                    activeCorner = 3;
                    foundCorner = true;
                } else if (distanceToCorner < minDistance) {
                    minDistance = distanceToCorner;
                    activeCorner = 3;
                }
            }

            if (isNear(touchX, touchY, selectionStart.x, selectionEnd.y)) {
                double distanceToCorner = distance(touchX, touchY, selectionStart.x, selectionEnd.y);
                if (!foundCorner) {
                    minDistance = distanceToCorner;
                    activeCorner = 4;
                    foundCorner = true;
                } else if (distanceToCorner < minDistance) {
                    minDistance = distanceToCorner;
                    activeCorner = 4;
                }
            }

            logger.log("corner " + activeCorner);
            logger.log("min distance to corner " + minDistance);

            // A touch near a corner starts a resize; a touch anywhere else, even outside the
            // selection, starts a move of the whole rectangle.
            if (foundCorner) {
                dragStartX = e.getX();
                dragStartY = e.getY();
                draggingSelection = true;
                scrolling = false;
                dragListener.beginDrag(activeCorner);
            } else {
                lastX = e.getX();
                lastY = e.getY();
                scrolling = true;
                dragListener.cancelDrag();
            }

            // The detector still reports the scrolls that follow, because onTouchEvent keeps
            // returning true and so keeps receiving the gesture.
            return false;
        }

        private double distance(float x1, float y1, float x2, float y2) {
            return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // nothing to do
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // nothing to do
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends whichever mode was active and tells the listener that the drag is over.
            logger.log(null);

            if (scrolling)
                scrolling = false;
            else if (draggingSelection)
                draggingSelection = false;

            dragListener.endDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Deltas are measured from the previous event, not from the gesture start, because
            // moveSelection and resizeSelection apply them step by step; example: events at x 100,
            // 110 and 125 send dx 10, then 15.
            if (scrolling) {
                float dx = e2.getX() - lastX;
                float dy = e2.getY() - lastY;
                lastX = e2.getX();
                lastY = e2.getY();
                dragListener.moveSelection(dx, dy);
                return true;
            } else if (draggingSelection) {
                float dx = e2.getX() - dragStartX;
                float dy = e2.getY() - dragStartY;
                dragStartX = e2.getX();
                dragStartY = e2.getY();
                dragListener.resizeSelection(dx, dy);
                return true;
            } else
                return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // nothing to do
        }

        /**
         * Compares the squared fractional distance with 0.0484, which is a radius of 0.22; x and y
         * are divided by different dimensions, so the catch zone stretches with the view's aspect
         * ratio.
         */
        private boolean isNear(float x1, float y1, float x2, float y2) {
            float d2 = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
            return (d2 < 0.0484f);
        }
    }

    /*
     * Callbacks for moving and resizing the selection
     */
    private interface SelectionDragListener {
        void beginDrag(int corner);

        /**
         * Checked by onTouchEvent; while it returns true, events skip the gesture detector.
         */
        boolean isDragging();

        /**
         * Deltas arrive in pixels; the implementation converts them to fractions of the view.
         */
        void moveSelection(float dxView, float dyView);

        void resizeSelection(float dxView, float dyView);

        void cancelDrag();

        void endDrag();
    }

    /**
     * Two-argument constructor, the form used when the view is inflated from layout XML.
     */
    public MotionAreaSelection(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Allocates every point and rectangle once, then starts with a one-cell selection in the
     * top-left: 1/12 of the width by 1/8 of the height.
     */
    private void init(Context context) {
        initPaints();

        selectionStart = new PointF();
        selectionEnd = new PointF();

        snappedStart = new PointF();
        snappedEnd = new PointF();

        selectionRect = new Rect();
        outsideLeftRect = new Rect();
        outsideRightRect = new Rect();
        outsideTopRect = new Rect();
        outsideBottomRect = new Rect();

        handleTopLeftHorizontal = new Rect();
        handleTopLeftVertical = new Rect();
        handleTopRightHorizontal = new Rect();
        handleTopRightVertical = new Rect();
        handleBottomRightHorizontal = new Rect();
        handleBottomRightVertical = new Rect();
        handleBottomLeftVertical = new Rect();
        handleBottomLeftHorizontal = new Rect();

        selectionStart.set(0.0f, 0.0f);
        selectionEnd.set(0.083333336f, 0.125f);

        snappedStart.set(0.0f, 0.0f);
        snappedEnd.set(0.083333336f, 0.125f);

        gestureDetector = new GestureDetector(context, new SelectionGestureListener());

        // Owns every edit of the raw corners; each edit clamps, snaps, rebuilds the pixel
        // rectangles and invalidates, in that order, because updateRects reads only the snapped
        // corners.
        dragListener = new SelectionDragListener() {
            public boolean dragging = false;
            public int activeCorner = 0;

            // Keeps the left edge between 0 and 11/12 and at least one column (1/12) left of the
            // right edge; the minimum-width check runs last, so it wins if the rules conflict.
            private void clampStartX() {
                // don't allow start to go outside available area
                if (selectionStart.x < 0) selectionStart.x = 0;
                if (selectionStart.x > 0.9166667f) selectionStart.x = 0.9166667f;
                // don't allow start above end
                if (selectionStart.x > selectionEnd.x - 0.083333336f)
                    selectionStart.x = selectionEnd.x - 0.083333336f;
            }

            // Same rules as clampStartX, with a row height of 1/8.
            private void clampStartY() {
                // don't allow start to go outside available area
                if (selectionStart.y < 0) selectionStart.y = 0;
                if (selectionStart.y > 1 - 0.125f) selectionStart.y = 1 - 0.125f;
                // don't allow start above end
                if (selectionStart.y > selectionEnd.y - 0.125f)
                    selectionStart.y = selectionEnd.y - 0.125f;
            }

            // Keeps the right edge at least one column right of the left edge; the upper bound of
            // 1 runs last, so it wins over the minimum width if the two conflict.
            private void clampEndX() {
                // don't allow end to go outside available area
                if (selectionEnd.x < 0.083333336f) selectionEnd.x = 0.083333336f;
                // don't allow end below start
                if (selectionEnd.x < selectionStart.x + 0.083333336f)
                    selectionEnd.x = selectionStart.x + 0.083333336f;
                if (selectionEnd.x > 1) selectionEnd.x = 1;
            }

            // Same rules as clampEndX, with a row height of 1/8.
            private void clampEndY() {
                // don't allow end to go outside available area
                if (selectionEnd.y < 0.125f) selectionEnd.y = 0.125f;
                // don't allow end below start
                if (selectionEnd.y < selectionStart.y + 0.125f)
                    selectionEnd.y = selectionStart.y + 0.125f;
                if (selectionEnd.y > 1) selectionEnd.y = 1;
            }

            @Override
            public void beginDrag(int corner) {
                dragging = false;
                // Records which corner resizeSelection will move.
                activeCorner = corner;
            }

            @Override
            public boolean isDragging() {
                return dragging;
            }

            @Override
            public void moveSelection(float dxView, float dyView) {
                // Both corners shift by the same fraction, then clampSelection pulls the box back
                // inside the view and snaps it; example: a 30 px drag on a 600 px wide view moves
                // both x values by 0.05.
                float dx = toFractionX(dxView);
                float dy = toFractionY(dyView);
                selectionStart.set(selectionStart.x + dx, selectionStart.y + dy);
                selectionEnd.set(selectionEnd.x + dx, selectionEnd.y + dy);

                clampSelection();

                updateRects();
                invalidate();
            }

            @Override
            public void resizeSelection(float dxView, float dyView) {
                float dx = toFractionX(dxView);
                float dy = toFractionY(dyView);

                // Each corner moves only the two edges it touches, and only those edges are
                // clamped: corner 2 changes the top and right edges, corner 4 the left and bottom.
                switch (activeCorner) {
                    case 1:
                        selectionStart.set(selectionStart.x + dx, selectionStart.y + dy);
                        clampStartX();
                        clampStartY();
                        break;
                    case 2:
                        selectionStart.set(selectionStart.x, selectionStart.y + dy);
                        selectionEnd.set(selectionEnd.x + dx, selectionEnd.y);
                        clampStartY();
                        clampEndX();
                        break;
                    case 3:
                        selectionEnd.set(selectionEnd.x + dx, selectionEnd.y + dy);
                        clampEndX();
                        clampEndY();
                        break;
                    case 4:
                        selectionStart.set(selectionStart.x + dx, selectionStart.y);
                        selectionEnd.set(selectionEnd.x, selectionEnd.y + dy);
                        clampStartX();
                        clampEndY();
                        break;
                }

                // Floors every raw coordinate to a grid line; example: raw x from 0.2 to 0.49
                // snaps to 2/12 through 5/12.
                snapToGrid(activeCorner);

                updateRects();
                invalidate();
            }

            @Override
            public void cancelDrag() {
                dragging = false;
            }

            @Override
            public void endDrag() {
                dragging = false;
                invalidate();
            }
        };
    }

    private void initPaints() {
        // Draw border
        strokePaint = new Paint();
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        // Dim outside area
        dimPaint = new Paint();
        // Alpha 200 of 255 leaves whatever is behind the view partly visible through the dimmed
        // bands.
        dimPaint.setARGB(200, 50, 50, 50);
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setStrokeWidth(0);

        // Corner handles
        handlePaint = new Paint();
        handlePaint.setColor(0xFFFFFFFF);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeWidth(0);
    }

    /**
     * Rounds to the nearest pixel; example: 5/12 on a 600 px view gives 250.
     */
    private int toPixelX(float f) {
        return Math.round(f * width);
    }

    private int toPixelY(float f) {
        return Math.round(f * height);
    }

    /**
     * Used both for absolute positions and for pixel deltas, so it has no offset; it is valid only
     * after onSizeChanged has recorded the size.
     */
    private float toFractionX(float x) {
        return x / width;
    }

    private float toFractionY(float y) {
        return y / height;
    }

    /**
     * Builds every pixel rectangle from the snapped corners only, so it must run after snapping
     * and after the size is known.
     */
    void updateRects() {
        int top = toPixelY(snappedStart.y);
        int left = toPixelX(snappedStart.x);
        int bottom = toPixelY(snappedEnd.y);
        int right = toPixelX(snappedEnd.x);

        logger.log(String.format("mSelectionRect: left=%d, top=%d, right=%d, bottom=%d",
                left, top, right, bottom));

        selectionRect.set(left, top, right, bottom);

        if(drawCorners) {
            // Handle length and thickness come from dimension resources, so their pixel size
            // follows the screen density.
            int area_selector_size = getResources().getDimensionPixelSize(R.dimen.area_selector_size);
            int area_selector_thick = getResources().getDimensionPixelSize(R.dimen.area_selector_thick);

            // Each corner gets one bar of thickness by length and one of length by thickness, both
            // anchored at the corner, which together form an L.
            handleTopLeftHorizontal.set(left, top, left + area_selector_thick, top + area_selector_size);
            handleTopLeftVertical.set(left, top, left + area_selector_size, top + area_selector_thick);

            handleTopRightHorizontal.set(right - area_selector_size, top, right, top + area_selector_thick);
            handleTopRightVertical.set(right - area_selector_thick, top, right, top + area_selector_size);

            handleBottomRightHorizontal.set(right - area_selector_size, bottom - area_selector_thick, right, bottom);
            handleBottomRightVertical.set(right - area_selector_thick, bottom - area_selector_size, right, bottom);

            handleBottomLeftVertical.set(left, bottom - area_selector_size, left + area_selector_thick, bottom);
            handleBottomLeftHorizontal.set(left, bottom - area_selector_thick, left + area_selector_size, bottom);
        }

        // The dim bands stop one pixel short of the selection, leaving a gap around the stroked
        // border; the left and right bands span the full height, and the top and bottom bands fill
        // only the columns between them.
        outsideLeftRect.set(0, 0, selectionRect.left - 1, height);
        outsideRightRect.set(selectionRect.right + 1, 0, width, height);
        outsideTopRect.set(selectionRect.left - 1, 0, selectionRect.right + 1, selectionRect.top - 1);
        outsideBottomRect.set(selectionRect.left - 1, selectionRect.bottom + 1, selectionRect.right + 1, height);
    }

    /**
     * Turns snapped fractions back into grid indices, 0 to 12 for x and 0 to 8 for y; rounding
     * absorbs float error, so 0.41666 times 12 still gives 5.
     */
    public int getApiX1() {
        return Math.round(snappedStart.x / 0.083333336f);
    }

    public int getApiX2() {
        return Math.round(snappedEnd.x / 0.083333336f);
    }

    public int getApiY1() {
        return Math.round(snappedStart.y / 0.125f);
    }

    public int getApiY2() {
        return Math.round(snappedEnd.y / 0.125f);
    }

    /**
     * Keeps the selection inside the view and snaps it to the 12x8 grid.
     */
    void clampSelection() {

        //-------- keep size within limits

        final float lastEndX = selectionEnd.x;
        final float lastStartX = selectionStart.x;
        final float lastPreviewWidth = lastEndX - lastStartX;

        final float lastEndY = selectionEnd.y;
        final float lastStartY = selectionStart.y;
        final float lastPreviewHeight = lastEndY - lastStartY;

        // Width is first forced into the range 1/24 to 1: a narrower box becomes exactly 1/24 wide
        // around its left edge, a wider one exactly 1 wide centred on it; example: zero width at x
        // 0.5 becomes 0.479 to 0.521.
        if(lastPreviewWidth < 1f/24) {
            selectionEnd.set(lastStartX + 1f/48, lastEndY); //expand
            selectionStart.set(selectionStart.x - 1f/48, selectionStart.y);
        } else if(lastPreviewWidth > 1) {
            selectionEnd.set(lastStartX + .5f, lastEndY); //limit
            selectionStart.set(selectionStart.x - .5f, selectionStart.y);
        }

        // Height gets the same treatment, with 1/16 as the minimum and 1/32 as the half step.
        if(lastPreviewHeight < 1f/16) {
            selectionEnd.set(selectionEnd.x, lastStartY + 1f/32); //expand
            selectionStart.set(selectionStart.x, selectionStart.y - 1f/32);
        } else if(lastPreviewHeight > 1) {
            selectionEnd.set(selectionEnd.x, lastStartY + .5f); //limit
            selectionStart.set(selectionStart.x, selectionStart.y - .5f);
        }

        // The size is read after the resize, so the shifts below move the box without changing its
        // size.
        final float previewWidth = selectionEnd.x - selectionStart.x;
        final float previewHeight = selectionEnd.y - selectionStart.y;

        //-------- move to visible area

        if(selectionStart.x < 0) {
            // An edge outside the view is pinned to the border and the opposite edge follows;
            // since width and height are now at most 1, the shift cannot push the other edge out.
            selectionStart.set(0, selectionStart.y);
            selectionEnd.set(selectionStart.x + previewWidth, selectionEnd.y);
        }
        if(selectionStart.y < 0) {
            selectionStart.set(selectionStart.x, 0);
            selectionEnd.set(selectionEnd.x, selectionStart.y + previewHeight);
        }
        if(selectionEnd.x > 1) {
            selectionEnd.set(1, selectionEnd.y);
            selectionStart.set(selectionEnd.x - previewWidth, selectionStart.y);
        }
        if(selectionEnd.y > 1) {
            selectionEnd.set(selectionEnd.x, 1);
            selectionStart.set(selectionStart.x, selectionEnd.y - previewHeight);
        }

        final float areasBetweenStartAndEndX;
        final float areasBetweenStartAndEndY;

        // Counts the whole cells the box spans, allowing a tolerance of 1% of a cell so a width
        // like 0.2499999 still counts as three cells; example: width 0.2 gives floor(2.41), which
        // is 2.
        areasBetweenStartAndEndX = (float) Math.floor((selectionEnd.x - selectionStart.x + 1f / (100 * 12) /* lower rounding errors in calculations */) / (1f/12));
        areasBetweenStartAndEndY = (float) Math.floor((selectionEnd.y - selectionStart.y + 1f / (100 * 8)) / (1f/8));

        float leftOffset;
        float rightOffset;
        float topOffset;
        float bottomOffset;

        // A box within 0.01 of the right border is anchored there and extended left by the cell
        // count, so it stays flush; otherwise the left edge floors to a grid line and the right
        // edge follows. Examples: 0.55 to 1 spans 5 cells and gives 7/12 to 1; 0.1 to 0.3 gives
        // 1/12 to 3/12.
        if(selectionEnd.x > 1 - .01) {
            leftOffset = 1 - 1f/12 * areasBetweenStartAndEndX;
            if(leftOffset < 0) {
                leftOffset = 0;
            }
            rightOffset = 1;
        } else {
            leftOffset = (float) Math.floor(selectionStart.x / (1f/12)) * (1f/12);
            if(leftOffset < 0) leftOffset = 0;
            rightOffset = leftOffset + 1f/12 * areasBetweenStartAndEndX;
            if(rightOffset > 1) {
                rightOffset = 1;
            }
        }

        // Rows follow the same rule in steps of 1/8; example: 0.2 to 0.45 gives 1/8 to 3/8.
        if(selectionEnd.y > 1 - .01) {
            topOffset = 1 - 1f/8 * areasBetweenStartAndEndY;
            if(topOffset < 0) {
                topOffset = 0;
            }
            bottomOffset = 1;
        } else {
            topOffset = (float) Math.floor(selectionStart.y / (1f/8)) * (1f/8);
            if(topOffset < 0) topOffset = 0;
            bottomOffset = topOffset + 1f/8 * areasBetweenStartAndEndY;
            if(bottomOffset > 1) {
                bottomOffset = 1;
            }
        }

        // A zero-cell span, which the 1/24 minimum width can produce, is widened by one cell: to
        // the left when there is room, otherwise to the right.
        if(leftOffset == rightOffset) {
            if(leftOffset > 1f/12) {
                leftOffset -= 1f/12;
            }
            else if(rightOffset < 1 - 1f/12) {
                rightOffset += 1f/12;
            }
            else {
                logger.error("impossible");
            }
        }
        if(topOffset == bottomOffset) {
            if(topOffset > 1f/8) {
                topOffset -= 1f/8;
            }
            else if(bottomOffset < 1 - 1f/8) {
                bottomOffset += 1f/8;
            }
            else {
                logger.error("impossible");
            }
        }

        // Only the snapped corners change here; the raw corners keep their unsnapped values for
        // later drags.
        snappedStart.x = leftOffset;
        snappedStart.y = topOffset;
        snappedEnd.x = rightOffset;
        snappedEnd.y = bottomOffset;
    }

    /**
     * Takes grid cell indices (12 columns, 8 rows), turns them into fractions and sends them
     * through the same clamping as a move; example: (2, 1, 5, 4) gives raw x 2/12 to 5/12 and y
     * 1/8 to 4/8.
     */
    public void setSelection(int x1, int y1, int x2, int y2) {
        selectionStart.x = x1 * 0.083333336f;
        selectionStart.y = y1 * .125f;
        selectionEnd.x = x2 * 0.083333336f;
        selectionEnd.y = y2 * .125f;

        clampSelection();

        updateRects();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rotation applies to both the border and the dim bands, since both are drawn after
        // it.
        if (Math.abs(manualRotation) > 1) {
            canvas.rotate(manualRotation, width / 2, height / 2);
        }
        super.onDraw(canvas);
        drawSelection(canvas);
        drawOutsideMask(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the size that every fraction-to-pixel conversion uses, then rebuilds the
        // rectangles so the box scales with the view.
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        updateRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets touches reach views below this one.
        if (!touchEnabled) return false;

        int action = event.getAction();
        boolean handled = false;

        // The result of the detector is only logged; the method returns true either way so it
        // keeps receiving the rest of the gesture.
        if (!dragListener.isDragging()) {
            handled = gestureDetector.onTouchEvent(event);
        }

        if (handled) {
            logger.log("consumed Swipe");
        }

        // Ends the drag on release even when no fling was detected, so a slow lift also finishes
        // the gesture.
        if (action == MotionEvent.ACTION_UP) {
            dragListener.endDrag();
        }

        return true;
    }

    private void drawOutsideMask(Canvas canvas) {
        canvas.drawRect(outsideLeftRect, dimPaint);
        canvas.drawRect(outsideTopRect, dimPaint);
        canvas.drawRect(outsideBottomRect, dimPaint);
        canvas.drawRect(outsideRightRect, dimPaint);
    }

    private void drawSelection(Canvas canvas) {
        canvas.drawRect(selectionRect, strokePaint);
        if(drawCorners) {
            canvas.drawRect(handleTopLeftHorizontal, handlePaint);
            canvas.drawRect(handleTopLeftVertical, handlePaint);
            canvas.drawRect(handleTopRightHorizontal, handlePaint);
            canvas.drawRect(handleTopRightVertical, handlePaint);
            canvas.drawRect(handleBottomRightHorizontal, handlePaint);
            canvas.drawRect(handleBottomRightVertical, handlePaint);
            canvas.drawRect(handleBottomLeftVertical, handlePaint);
            canvas.drawRect(handleBottomLeftHorizontal, handlePaint);
        }
    }

    /**
     * Snaps the current selection down to the 12x8 grid.
     */
    void snapToGrid(int corner) {
        final float newStartX;
        final float newStartY;
        final float newEndX;
        final float newEndY;

        // Unlike clampSelection, there is no edge anchoring and no cell count: each coordinate
        // floors on its own, so a right edge at 0.99 snaps to 11/12.
        newStartX = (float) Math.floor(selectionStart.x / (1f/12)) * (1f/12);
        newStartY = (float) Math.floor(selectionStart.y / (1f/8)) * (1f/8);

        newEndX = (float) Math.floor(selectionEnd.x / (1f/12)) * (1f/12);
        newEndY = (float) Math.floor(selectionEnd.y / (1f/8)) * (1f/8);

        snappedStart.x = newStartX;
        snappedStart.y = newStartY;
        snappedEnd.x = newEndX;
        snappedEnd.y = newEndY;
    }

    public void setDrawCorners(boolean enable) {
        // Takes effect at the next updateRects and draw, since the handle rectangles are sized
        // only while this flag is set.
        drawCorners = enable;
    }

    public void setRotation_Manual(float rotationDeg) {
        // Does not invalidate, so the new angle shows only at the next redraw.
        manualRotation = rotationDeg;
    }
}
