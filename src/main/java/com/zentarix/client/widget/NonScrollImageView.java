/*
 * Image button with a fixed highlight background that turns down every request to scroll part of
 * it onto the screen.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.extcam.cameraviewer.R;

/**
 * Image button that never asks its parents to scroll it into view.
 */
public class NonScrollImageView extends AppCompatImageButton {

    /**
     * The highlight background is set after the superclass applies the XML attributes, so it
     * replaces any background given there.
     */
    public NonScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyHiliteBackground();
    }

    private void applyHiliteBackground() {
        setBackgroundResource(R.drawable.hilite_background);
    }

    public NonScrollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyHiliteBackground();
    }

    @Override
    public boolean requestRectangleOnScreen(Rect r) {
        // Returns false without calling the superclass, so the request never reaches the parents.
        return false;
    }

    @Override
    public boolean requestRectangleOnScreen(Rect r, boolean immediate) {
        return false;
    }

}
