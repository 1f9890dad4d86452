/*
 * Helpers for views that keep a width-to-height ratio: height is derived from the measured width,
 * and the ratio is read from XML attributes.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zentarix.client.StyleableIds;

public class AspectRatioHelper {
    /**
     * Height is the width divided by the ratio, capped only in AT_MOST mode. For example, width
     * 1080 and ratio 1.5 give 720, or 600 when the spec is AT_MOST 600.
     */
    public static int measureHeight(float ratio, int measuredWidth, int hms) {
        int height = View.MeasureSpec.getSize(hms);
        int heightMode = View.MeasureSpec.getMode(hms);
        int idealHeight = Math.round(measuredWidth / ratio);

        idealHeight = heightMode == View.MeasureSpec.AT_MOST ? Math.min(idealHeight, height) : idealHeight;
        return idealHeight;
    }

    public static float readAspectRatio(Context context, AttributeSet attrs) {
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.earlySingleAttr, 0, 0);
        // When the attribute is absent the ratio is 1, giving a square.
        return arr.getFloat(0, 1f);
    }
}
