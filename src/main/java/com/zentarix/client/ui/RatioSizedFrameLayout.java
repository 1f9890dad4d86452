/*
 * Frame layout that derives its height from its measured width, using an aspect ratio read once
 * from the layout attributes in the constructor.
 */
package com.zentarix.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentarix.client.widget.AspectRatioHelper;

/**
 * Frame layout whose height follows its width through the aspect ratio of the layout attributes, like
 * RatioSizedImageView; the children are measured inside that size.
 * @see AspectRatioHelper
 */
public class RatioSizedFrameLayout extends FrameLayout {

    private final float aspectRatio;

    public RatioSizedFrameLayout(Context context, AttributeSet attrset) {
        super(context, attrset);
        aspectRatio = AspectRatioHelper.readAspectRatio(context, attrset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec's size whatever its mode. Both dimensions are then forced
        // to EXACTLY, so FrameLayout measures its children against this fixed box instead of
        // wrapping them.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AspectRatioHelper.measureHeight(aspectRatio, width, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
