/*
 * Draws a circular button with a centred text label, a spinning progress arc while it animates,
 * and a filled disc with a pause icon when state is 1. A click in state 0 starts the animation, a
 * click in state 1 returns to state 0, and setState stops any animation. The animation is a loop
 * of two handlers that post messages to each other. Each message moves the arc sweep by 2 degrees
 * and invalidates the view, so onDraw repaints with the new angles. Sizes come from radius, which
 * is read from XML attributes, converted to pixels and settled in onMeasure; onMeasure also builds
 * the rectangles that all drawing uses.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.zentarix.client.StyleableIds;

public class CircleButton extends View {
    private Paint ringPaint;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint;

    private RectF bounds;
    private RectF progressBounds;

    /**
     * True from startAnimation until setState. While it is true the handlers keep rescheduling
     * each other and onDraw paints the progress arc.
     */
    private boolean animating;

    /**
     * Used as the sweep of the progress arc: it runs from 0 to 360 on the forward pass, then from
     * -360 back up to 0 on the reverse pass.
     */
    private int progressAngleStart = 0;
    /**
     * Used as the arc's start angle; the handlers only ever reset it to 0.
     */
    private int progressAngleDelta = 0;
    private boolean reversing = false;

    /**
     * Radius in pixels once loadAttributes has run. A value of 0 makes onMeasure derive it from
     * the available space, and after that it stays fixed.
     */
    private int radius;
    private String text = "1";
    private int state = 0;

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFF595D61);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(7);
        progressPaint.setColor(Color.WHITE);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the animation runs in state 0 matches neither branch and is
                // ignored.
                if (state == 0 && !animating) {
                    startAnimation();
                } else if (state == 1){
                    state = 0;
                    invalidate();
                }
            }
        });
    }

    private final Handler forwardHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            invalidate();
            if (animating) {
                // Each message adds 2 degrees, so a full sweep from 0 to 360 takes 180 messages.
                // The delay is zero, so the pace depends on how fast the message queue drains, not
                // on a clock.
                if (progressAngleStart < 360 && !reversing) {
                    progressAngleStart = progressAngleStart + 2;
                    forwardHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    // After reaching 360 the sweep jumps to -360, a full circle drawn the other
                    // way, which the reverse pass then shrinks back to 0.
                    reversing = true;
                    progressAngleStart = -360;
                    progressAngleDelta = 0;
                    reverseHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }
    };

    private final Handler reverseHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            invalidate();
            if (animating) {
                // startAnimation enters here with the sweep at 0 and reversing false, so its first
                // message goes straight to the else branch and hands over to the forward pass.
                if (progressAngleStart < 0 && reversing) {
                    progressAngleStart = progressAngleStart + 2;
                    reverseHandler.sendEmptyMessageDelayed(0, 0);
                } else {
                    reversing = false;
                    progressAngleStart = 0;
                    progressAngleDelta = 0;
                    forwardHandler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }
    };

    /**
     * Scales the text so its measured height is a quarter of the diameter. It measures the text at
     * size 100, then scales that size by the ratio of wanted to measured height. For example, a
     * 200 px diameter wants 50 px; if the text is 72 px tall at size 100, the size becomes about
     * 69.4.
     */
    private void adjustTextSize() {
        textPaint.setTextSize(100);
        textPaint.setTextScaleX(1.0f);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.bottom - bounds.top;

        float desiredTextHeight = (this.bounds.bottom * 0.25f);

        float desiredTextSize = (desiredTextHeight / height) * 100;
        textPaint.setTextSize(desiredTextSize);
    }

    private void drawRing(Canvas canvas) {
        canvas.drawArc(bounds, 0, 360, true, ringPaint);
    }

    private void drawPauseIcon(Canvas canvas) {
        Paint pause = new Paint();
        pause.setStrokeWidth(0);
        pause.setColor(0xFF383A40);

        // Every measure is a fraction of the diameter. With 120 px the gap is 10 and each bar is 6
        // wide, giving bars from 50 to 56 and from 64 to 70, both running from 46 down to 74.
        int pauseGap = (int) (bounds.right / 12.0f);
        int pauseBarWidth = (int) (bounds.right / 20.0f);
        int pauseBarLeft1 = (int) (bounds.right / 2.0f) - pauseGap;
        int pauseBarLeft2 = (int) (bounds.right / 2.0f) + pauseGap;
        int pauseBarTop = (int) (bounds.bottom / 2.6f);
        int pauseBarBottom = (int) bounds.bottom - (int) (bounds.bottom / 2.6f);

        Rect rect1 = new Rect(pauseBarLeft1, pauseBarTop, pauseBarLeft1 + pauseBarWidth, pauseBarBottom);
        canvas.drawRect(rect1, pause);

        Rect rect2 = new Rect(pauseBarLeft2 - pauseBarWidth, pauseBarTop, pauseBarLeft2, pauseBarBottom);
        canvas.drawRect(rect2, pause);
    }

    private void drawLabel(Canvas c) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(8));

        adjustTextSize();

        int xPos = (int) (bounds.right / 2);

        // ascent is negative, so half of descent plus ascent is the offset from the baseline to
        // the text's visual middle. Subtracting it puts that middle on the view's centre line.
        float paintHeightOffset = (textPaint.descent() + textPaint.ascent()) / 2.0f;
        int yPos = (int) ((bounds.bottom / 2) - paintHeightOffset);

        c.drawText(text, xPos, yPos, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While animating, the pause disc is never drawn, even in state 1, because the state 1
        // branch below is an else of the animating check.
        if (state == 0 || animating) {
            ringPaint.setColor(0xFF595D61);
            ringPaint.setStyle(Paint.Style.STROKE);

            drawRing(canvas);
            drawLabel(canvas);
        }

        if (animating) {
            ringPaint.setColor(0xFF595D61);
            ringPaint.setStyle(Paint.Style.STROKE);
            drawRing(canvas);

            // progressAngleDelta is passed as the start angle and progressAngleStart as the sweep,
            // so a negative sweep draws counter-clockwise from 0.
            canvas.drawArc(progressBounds, progressAngleDelta, progressAngleStart, false, progressPaint);

            drawLabel(canvas);

            Log.d("CircleButton", String.format(
                    "progressAngleStart %d || " +
                    "progressAngleDelta %d || " +
                    "progressAngleStart + progressAngleDelta %d",
                    progressAngleStart, progressAngleDelta, progressAngleStart + progressAngleDelta
            ));
        } else if (state == 1) {
            // ringPaint is shared by every path, so each path sets its colour and style before
            // drawing.
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.FILL);

            drawRing(canvas);
            drawPauseIcon(canvas);
        }
    }

    /**
     * AT_MOST asks for the diameter, EXACTLY takes the given size, and UNSPECIFIED yields 0.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = radius * 2;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Takes the offered size for both AT_MOST and EXACTLY; UNSPECIFIED yields 0.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);

        // Only a radius of 0 is derived here, as the smaller of half the width and half the
        // height, and it is not recomputed on later measures. An AT_MOST height returns twice the
        // radius just assigned, so only an EXACTLY height, or an UNSPECIFIED one that gives 0, can
        // lower it.
        if (radius == 0) {
            radius = measuredWidth / 2;
            int measuredHeight = measureHeight(heightMeasureSpec) / 2;
            if (measuredHeight < radius) {
                radius = measuredHeight;
            }
        }
        // The diameter is 2 px less than twice the radius. A 120 px radius gives bounds of 238 px
        // and progress bounds from 3 to 235.
        int rectDiameter = radius * 2 - 2;
        bounds = new RectF(0, 0, rectDiameter, rectDiameter);
        progressBounds = new RectF(3, 3, rectDiameter - 3, rectDiameter - 3);

        // Height is measured again after radius may have changed, so an AT_MOST height reports the
        // final diameter.
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        Log.d("onMeasure() ::", "measuredHeight =>" + measuredHeight + "px measuredWidth => " + measuredWidth + "px");
    }

    public void loadAttributes(AttributeSet attributeSet) {

        if (attributeSet != null) {

            TypedArray attributeArray = this.getContext().obtainStyledAttributes(attributeSet, StyleableIds.consecutiveAttrs);

            // index 1: radius, index 2: center text
            radius = attributeArray.getInteger(1, 0);

            // The text keeps its default "1" when the attribute is absent.
            if (attributeArray.getString(2) != null) {
                text = attributeArray.getString(2);
            }

            attributeArray.recycle();

        } else {

            this.radius = 60;

        }

        // Both branches store dp, so conversion happens once here; for example, 60 dp at a density
        // of 2 becomes 120 px.
        this.radius = dpToPx(this.radius);

    }

    private int dpToPx(int dp) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Clears the flag and drops every pending message from both handlers, which ends the ping-pong
     * chain. It does not invalidate, so the new state shows on the next redraw.
     */
    public void setState(int s) {
        state = s;
        animating = false;
        forwardHandler.removeCallbacksAndMessages(null);
        reverseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets both angles and starts the chain through the reverse handler, whose first message
     * passes straight on to the forward pass.
     */
    public void startAnimation() {
        progressAngleStart = 0;
        progressAngleDelta = 0;
        animating = true;
        reverseHandler.sendEmptyMessage(0);
    }
}
