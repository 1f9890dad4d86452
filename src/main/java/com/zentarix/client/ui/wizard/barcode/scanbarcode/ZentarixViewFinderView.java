/*
 * Overlays a square framing area on the camera preview. updateFramingRect recomputes the area from
 * the view size and margin, and onDraw paints the dark mask, the border and an optional hint line
 * below it. The border is drawn as corner marks by an attached CornersView, or as a full rectangle
 * once setCompleted, setFrozen or setHighlight freezes the view. Those calls also switch the
 * border colour between the default, the success colour or a given colour. Each constructor calls
 * initStyle, which loads colours, sizes and the text paint from resources.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder graphics.
 */
public class ZentarixViewFinderView extends ViewFinderView {

    /**
     * Border colours used when not frozen and, by default, when frozen.
     */
    private int defaultBorderColor;
    private int successBorderColor;

    /**
     * Inset of the framing rect from the square preview area; it is also the gap between the rect
     * and the hint text.
     */
    private int margin;
    private int borderStrokeWidth;

    private CornersView cornersView;
    /**
     * Null until updateFramingRect runs; onDraw draws nothing while it is null.
     */
    private Rect framingRect;

    /**
     * Chooses between a full rectangle and corner marks in drawViewFinderBorder.
     */
    private boolean frozen;

    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private CharSequence hintText;

    public ZentarixViewFinderView(Context context) {
        super(context);
        initStyle();
    }

    public ZentarixViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    private void initStyle() {
        Resources resources = getResources();

        successBorderColor = ContextCompat.getColor(getContext(), R.color.success);
        defaultBorderColor = ContextCompat.getColor(getContext(), R.color.colorBorderOnWhite);
        // Sets the parent class's corner line length from resources.
        mBorderLineLength = resources.getDimensionPixelSize(R.dimen.wizard_barcode_border_line_length);
        margin = resources.getDimensionPixelSize(R.dimen.wizard_barcode_margin);
        borderStrokeWidth = resources.getDimensionPixelSize(R.dimen.wizard_barcode_border_thickness);

        setBorderStrokeWidth(borderStrokeWidth);
        setBorderColor(defaultBorderColor);
        setMaskColor(ContextCompat.getColor(getContext(), R.color.colorOverlayDark));
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the hint follows the user's font size setting.
        hintPaint.setTextSize(14 * resources.getDisplayMetrics().scaledDensity);
    }

    /**
     * A completed scan freezes the frame as a full rectangle in borderColor, or in the success
     * color when none is given; not completed goes back to the corner marks in the default color.
     */
    public void setCompleted(boolean completed, @Nullable Integer borderColor) {
        frozen = completed;
        if (borderColor != null) {
            setBorderColor(borderColor);
        } else {
            setBorderColor(completed ? successBorderColor : defaultBorderColor);
        }
        invalidate();
    }

    /**
     * Text drawn centred under the framing rect; null draws none.
     */
    public void setViewFinderHintText(@Nullable CharSequence hintText) {
        this.hintText = hintText;
        invalidate();
    }

    @Override
    public void drawViewFinderBorder(Canvas canvas) {
        final Rect framingRect = getFramingRect();
        if (frozen) {
            Rect rect = new Rect(framingRect);
            // Insets by half the stroke so that the stroke, centred on the rect edges, stays
            // inside the frame; a 5 px stroke rounds to a 3 px inset.
            rect.inset(Math.round(borderStrokeWidth / 2F), Math.round(borderStrokeWidth / 2F));
            canvas.drawRect(rect, mBorderPaint);
        } else if (cornersView != null) {
            // Without a CornersView, an unfrozen view draws no border.
            cornersView.drawCorners(canvas, framingRect);
        }
    }

    @Override
    public synchronized void updateFramingRect() {
        int width = getWidth();
        int height = getHeight();
        // The framing area is a square whose side is the shorter view dimension.
        int cameraPreviewSize = Math.min(width, height);

        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape centres the square horizontally: a 1920x1080 view with margin 40 gives
            // offset 420 and rect (460, 40, 1460, 1040).
            int horizontalOffset = (width - cameraPreviewSize) / 2;
            int verticalOffset = 0;
            framingRect = new Rect(
                    horizontalOffset + margin,
                    verticalOffset + margin,
                    horizontalOffset + cameraPreviewSize - margin,
                    verticalOffset + cameraPreviewSize - margin);
        } else {

            // Portrait keeps the square at the top-left, so any extra height stays below it.
            int horizontalOffset = 0;
            int verticalOffset = 0;
            framingRect = new Rect(
                    horizontalOffset + margin,
                    verticalOffset + margin,
                    horizontalOffset + cameraPreviewSize - margin,
                    verticalOffset + cameraPreviewSize - margin);
        }
    }

    public synchronized void setFrozen(boolean frozen) {
        // Same as setHighlight with the success colour when frozen.
        setHighlight(frozen, null);
    }

    public synchronized void setHighlight(boolean highlight, @Nullable Integer highlightColor) {
        frozen = highlight;
        // A null colour means the success colour, which shows only while highlighted.
        if (highlightColor == null) {
            highlightColor = successBorderColor;
        }
        setBorderColor(highlight ? highlightColor : defaultBorderColor);

        invalidate();
        // Unlike setCompleted, this also requests a layout pass.
        requestLayout();
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }

    public int getOffset() {
        return margin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // framingRect stays null until updateFramingRect() sets it, so nothing is drawn before that.
        if (getFramingRect() == null) {
            return;
        }

        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
        if (hintText != null) {
            Rect rect = getFramingRect();
            // ascent is negative, so subtracting it moves the baseline down by the text's ascent
            // and puts the top of the text margin pixels below the rect.
            canvas.drawText(hintText.toString(), rect.centerX(), rect.bottom + margin - hintPaint.ascent(), hintPaint);
        }
    }

    /**
     * Corners are drawn only while a CornersView is set and the view is not frozen.
     */
    public void setCornersView(CornersView cornersView) {
        this.cornersView = cornersView;
    }
}
