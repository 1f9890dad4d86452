/*
 * Draws each indicator item at coordinates from IndicatorPositions and turns finger releases into
 * position clicks. draw walks positions 0 up to config.c() and hands each one to drawItem, which
 * decides whether that item takes part in the current selection change. Those items go through
 * drawAnimation when an AnimationValue has been supplied by setAnimation; the others get
 * drawBasic. onTouchEvent reacts only to ACTION_UP, and handleTouch passes the index found by
 * findIndexAtPosition to the listener set through setListener.
 */
package indicator;

import android.graphics.Canvas;
import android.view.MotionEvent;

import animation.AnimationType;
import draw.Drawer;
import app.indicator.IndicatorPositions;
import value.AnimationValue;

public class IndicatorDrawer {
    private com.rd.draw.data.a_2 config;
    private Drawer drawer;
    private AnimationValue animation;
    private OnPositionClickListener listener;

    public IndicatorDrawer(com.rd.draw.data.a_2 config) {
        this.config = config;
        this.drawer = new Drawer(config);
    }

    /**
     * Calls drawer.setup with the item's position and coordinates before any drawing, so the
     * drawer methods that follow work on this item.
     */
    private void drawItem(Canvas canvas, int position, int x, int y) {
        final boolean isRtl = this.config.z();
        final int selectedPosition = this.config.q();
        final int selectingPosition = this.config.r();
        final int lastSelectedPosition = this.config.f();
        // Without RTL, the items at the selected and last-selected positions are treated as
        // selected; with RTL, the items at the selected and selecting positions are. For example,
        // without RTL, selected 2 and last 1 means items 1 and 2 are animated.
        final boolean isSelectedItem =
                (!isRtl && (position == selectedPosition || position == lastSelectedPosition)) |
                        (isRtl && (position == selectedPosition || position == selectingPosition));
        this.drawer.setup(position, x, y);
        if (this.animation != null && isSelectedItem) {
            this.drawAnimation(canvas);

        } else {
            this.drawer.drawBasic(canvas, isSelectedItem);
        }
    }

    /**
     * Sends the current AnimationValue to the Drawer method that matches the configured animation
     * type; NONE draws a plain selected item.
     */
    private void drawAnimation(Canvas canvas) {
        AnimationType type = this.config.b();
        switch (type) {
            case NONE:
                this.drawer.drawBasic(canvas, true);
                break;

            case COLOR:
                this.drawer.drawColor(canvas, this.animation);
                break;

            case SCALE:
                this.drawer.drawScale(canvas, this.animation);
                break;

            case WORM:
                this.drawer.drawWorm(canvas, this.animation);
                break;

            case SLIDE:
                this.drawer.drawSlide(canvas, this.animation);
                break;

            case FILL:
                this.drawer.drawFill(canvas, this.animation);
                break;

            case THIN_WORM:
                this.drawer.drawThinWorm(canvas, this.animation);
                break;

            case DROP:
                this.drawer.drawDrop(canvas, this.animation);
                break;

            case SWAP:
                this.drawer.drawSwap(canvas, this.animation);
                break;

            case SCALE_DOWN:
                this.drawer.drawScaleDown(canvas, this.animation);
                break;
        }

    }

    public void draw(Canvas canvas) {
        final int count = this.config.c();
        for (int position = 0; position < count; position++) {
            final int x = IndicatorPositions.getXCoordinate(this.config, position);
            final int y = IndicatorPositions.getYCoordinate(this.config, position);

            this.drawItem(canvas, position, x, y);
        }
    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null event is ignored, and so is every action other than ACTION_UP, so a click is reported
     * only when the finger lifts.
     */
    public void onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;

        }
        final int action = ev.getAction();

        if (action == MotionEvent.ACTION_UP) {
            final float x = ev.getX();
            final float y = ev.getY();
            this.handleTouch(x, y);
        }
    }

    public void setAnimation(AnimationValue animation) {
        this.animation = animation;
    }

    /**
     * Does nothing without a listener, and a negative index from findIndexAtPosition is not
     * reported.
     */
    private void handleTouch(float x, float y) {
        if (this.listener != null) {
            final int index = IndicatorPositions.findIndexAtPosition(this.config, x, y);
            if (index >= 0) {
                this.listener.onPositionClick(index);
            }
        }
    }

    public interface OnPositionClickListener {
        void onPositionClick(int i);
    }
}
