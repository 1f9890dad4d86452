/*
 * A settings row that inflates a layout containing a Material Slider, sets its range and step from
 * styled attributes, and forwards value, range and listener calls to it. The first value given to
 * setValue becomes the baseline that isModified compares the slider's current value against.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.extcam.cameraviewer.R;
import com.google.android.material.slider.Slider;

public class SettingsSliderItem extends RelativeLayout implements Modifiable {
    /**
     * Joins the value-change and touch callbacks so that one object can be registered for both and
     * later removed from both together.
     */
    public interface SliderChangeListener extends Slider.OnChangeListener, Slider.OnSliderTouchListener {
    }

    private Slider slider;
    /**
     * Set only by the first setValue call and kept for later calls; while it is null, isModified
     * reports true.
     */
    private Float initialValue;
    private SliderChangeListener sliderChangeListener;

    public SettingsSliderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsSliderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SettingsSliderItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsSliderItem, defStyleAttr, defStyleRes);
        try {
            // Index 3: layout, 1: value from, 2: value to, 0: step size
            View.inflate(context, a.getResourceId(3, R.layout.settings_slider_item), this);
            // The inflated layout must hold a Slider with this id, since every setter and getter
            // below dereferences it.
            slider = findViewById(R.id.slider);

            // The lower bound is set before the upper one; with no attributes given the range is 0
            // to 100 with step 0.
            setValueFrom(a.getInt(1, 0));
            setValueTo(a.getInt(2, 100));
            setStepSize(a.getInt(0, 0));
        } finally {
            a.recycle();
        }
    }

    public void setOnSliderChangeListener(SliderChangeListener listener) {
        // The previous listener is removed from the slider before being replaced; a null listener is
        // stored but never added.
        if (sliderChangeListener != null) {
            slider.removeOnChangeListener(sliderChangeListener);
            slider.removeOnSliderTouchListener(sliderChangeListener);
        }
        sliderChangeListener = listener;
        if (sliderChangeListener != null) {
            slider.addOnChangeListener(sliderChangeListener);
            slider.addOnSliderTouchListener(sliderChangeListener);
        }
    }

    public void setValue(float value) {
        if (initialValue == null) {
            initialValue = value;
        }
        slider.setValue(value);
    }

    @Override
    public boolean isModified() {
        // The Float is unboxed for the comparison; after setValue(5) then setValue(7) this returns
        // true, and moving the slider back to 5 returns false.
        return initialValue == null || getValue() != initialValue;
    }

    public float getValue() {
        return slider.getValue();
    }

    public void setStepSize(float stepSize) {
        slider.setStepSize(stepSize);
    }

    public void setValueFrom(float valueFrom) {
        slider.setValueFrom(valueFrom);
    }

    public void setValueTo(float valueTo) {
        slider.setValueTo(valueTo);
    }
}
