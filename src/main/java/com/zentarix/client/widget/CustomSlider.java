/*
 * Wraps a seek bar, inflated from a layout, in a vertical layout and exposes its position as a
 * ratio. The bar's integer range 0 to 100 maps to 0 to 1 by dividing or multiplying by 100. One
 * optional listener hears every progress change; another hears only the end of a touch drag. Each
 * setter replaces the previous listener.
 */
package com.zentarix.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.extcam.cameraviewer.R;

public class CustomSlider extends LinearLayout {

    private SeekBar seekBar;
    private OnSliderChangeListener sliderChangeListener = null;
    private OnSliderDoneListener sliderDoneListener = null;

    public CustomSlider(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public CustomSlider(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // seek bar
        LayoutInflater inflater = LayoutInflater.from(context);
        seekBar = (SeekBar) inflater.inflate(R.layout.seek_bar, null);
        seekBar.setMax(100);
        // Each callback does nothing while its listener is null.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                if (sliderDoneListener != null) {
                    // Fires only when a drag ends and carries the final position; for example,
                    // progress 37 gives 0.37.
                    sliderDoneListener.onSliderDone(sb.getProgress() / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onProgressChanged(SeekBar sb, int value, boolean touch) {
                if (sliderChangeListener != null) {
                    sliderChangeListener.onSliderChanged(value / 100f);
                }
            }
        });
        addView(seekBar);

        // Starts at the midpoint, 50. No listener is set yet, so nobody is notified.
        setProgress(0.5f);
    }

    public float getProgress() {
        return seekBar.getProgress() / 100f;
    }

    public void setOnSliderChangeListener(OnSliderChangeListener sliderChangeListener) {
        this.sliderChangeListener = sliderChangeListener;
    }

    public void setOnSliderDoneListener(OnSliderDoneListener sliderDoneListener) {
        this.sliderDoneListener = sliderDoneListener;
    }

    public void setProgress(float v) {
        // The ratio is truncated, not rounded, so 0.555 becomes 55. SeekBar clamps values outside
        // 0 to 100.
        seekBar.setProgress((int) (v * 100));
    }

    public interface OnSliderChangeListener {
        void onSliderChanged(float ratio);
    }

    public interface OnSliderDoneListener {
        void onSliderDone(float ratio);
    }

}
