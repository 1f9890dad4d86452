/*
 * A support-library checkbox that, after normal construction, reads one color attribute and
 * applies it as its background tint list.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zentarix.client.StyleableIds;

public class TintedCheckbox extends androidx.appcompat.widget.AppCompatCheckBox {

    public TintedCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        applyTint(context, attrs, getBackground());
	}

	/**
	 * Applies the color from index 0 of StyleableIds.lateSingleAttr as the background tint. With no
	 * attributes or no value, the tint is left as it was.
	 */
	private void applyTint(final Context context, final AttributeSet attrs, Drawable background) {
        ColorStateList colorStateList = null;
        TypedArray style = attrs == null ? null : context.obtainStyledAttributes(attrs, StyleableIds.lateSingleAttr);
        if (style != null) {
        	// The TypedArray is recycled right after this single read, whether or not a color was
        	// found.
        	colorStateList = style.getColorStateList(0);
        	style.recycle();
        }
        if (colorStateList != null)
        	setBackgroundTintList(colorStateList);
	}

    /**
     * Applies the same tinting as the two-argument constructor, with a default style attribute
     * supplied by the caller.
     */
    public TintedCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTint(context, attrs, getBackground());
    }

}
