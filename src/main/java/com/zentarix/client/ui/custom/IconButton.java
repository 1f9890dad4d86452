/*
 * A FrameLayout that inflates a layout holding a label, a Button and an image. It forwards click
 * listeners, enabled state and text to those children rather than handling them itself. An icon
 * drawable comes from the first IconButton styleable attribute when XML sets one. Height changes
 * go through the view's layout params.
 */
package com.zentarix.client.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;

public class IconButton extends FrameLayout {
    private TextView label;
    private Button button;
    private AppCompatImageView icon;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflation attaches the children to this frame, and the id lookups below depend on it, so
     * they must follow it.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.icon_button, this, true);

        label = (TextView) findViewById(com.facebook.stetho.R.id.text);
        button = (Button) findViewById(R.id.button);
        icon = (AppCompatImageView) findViewById(com.facebook.stetho.R.id.icon);

        // Without XML attributes the icon stays as the inflated layout left it.
        if (attrs == null) {
            return;
        }

        // loading styling
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton);

        if (a != null) {
            // Index 0 is the first IconButton styleable attribute; a result of 0 means no resource
            // was given, so the icon is left alone.
            int iconValue = a.getResourceId(0, 0);
            if (iconValue != 0) {
                Drawable iconDrawable = ContextCompat.getDrawable(context, iconValue);

                icon.setImageDrawable(iconDrawable);
            }

            // The TypedArray goes back to the system pool here and must not be read afterwards.
            a.recycle();
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The inner Button is what receives touches, so it has to be disabled as well as this
        // frame.
        button.setEnabled(enabled);
    }

    public void setHeight(int height) {
        // getLayoutParams() is null for a view that has no layout params yet, so this only works
        // once the view has params.
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Clicks are routed to the inner Button, not this frame; the null check covers calls that
        // arrive before init has found the button.
        if (button != null) {
            button.setOnClickListener(clickListener);
        }
    }

    public void setText(CharSequence text) {
        if (label != null) {
            label.setText(text);
        }
    }
}
