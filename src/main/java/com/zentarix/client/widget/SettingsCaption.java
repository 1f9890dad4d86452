/*
 * A settings label variant whose shorter constructors chain down to the four-argument one, passing
 * no default style attribute and the caption style resource so that caption styling applies when
 * the caller supplies none.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.extcam.cameraviewer.R;

public class SettingsCaption extends SettingsLabel {

    public SettingsCaption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsCaption(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_Zentarix_Settings_SettingsCaption);
    }

    public SettingsCaption(Context context, AttributeSet attrs, int defStyleAttr, int defStyleAttrRes) {
        super(context, attrs, defStyleAttr, defStyleAttrRes);
    }

}
