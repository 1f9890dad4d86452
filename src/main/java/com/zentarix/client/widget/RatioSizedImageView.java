/*
 * Sizes an image view so that its height follows from the width it is given and an aspect ratio.
 * The ratio is read from the layout attributes once, in either constructor. onMeasure takes the
 * width size from the spec without checking its mode and leaves the height entirely to
 * AspectRatioHelper.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with embedded ratio options for width and height measurement.
 * @see AspectRatioHelper
 */
public class RatioSizedImageView extends AppCompatImageView {

    private float aspectRatio;
    /**
     * MIN_VALUE marks that no non-zero size has been measured yet.
     */
    private int lastMeasuredWidth = Integer.MIN_VALUE;
    private int lastMeasuredHeight = Integer.MIN_VALUE;

    public RatioSizedImageView(Context context, AttributeSet attrset) {
        super(context, attrset);
        aspectRatio = AspectRatioHelper.readAspectRatio(context, attrset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is handed to the helper rather than read here, so the height's limits
        // are applied there.
        int height = AspectRatioHelper.measureHeight(aspectRatio, width, heightMeasureSpec);
        // A zero width or height leaves the remembered last size unchanged.
        if (width != 0 && height != 0) {
            if ((width != lastMeasuredWidth) || (height != lastMeasuredHeight)) {
                lastMeasuredWidth = width;
                lastMeasuredHeight = height;
            }
        }
        setMeasuredDimension(width, height);
    }

    public RatioSizedImageView(Context context, AttributeSet attrset, int defStyleAttr) {
        super(context, attrset, defStyleAttr);
        aspectRatio = AspectRatioHelper.readAspectRatio(context, attrset);
    }

}
