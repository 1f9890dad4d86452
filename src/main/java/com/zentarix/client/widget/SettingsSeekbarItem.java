/*
 * A settings row holding a seek bar, with its border mode read from index 7 of
 * StyleableIds.eightAttrs. It reports itself active once its progress differs from the first value
 * given to setProgress, so callers can tell whether the user moved it from its starting value.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;

import locator.ServiceLocator;
import logging.Logger;

public class SettingsSeekbarItem extends RelativeLayout implements ActiveStateProvider {
	
	private final Logger logger = ServiceLocator.get(Logger.class);
	
	private SeekBar seekBar;
	private Integer savedProgress;
	
	public SettingsSeekbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		logger.log(null);
		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		inflater.inflate(R.layout.settings_seekbar_item, this, true);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.eightAttrs, 0, 0);
		setBackgroundResource(R.drawable.settings_item_bckgr);

		try {
			setMidBorder(a.getBoolean(7, false));
			seekBar = (SeekBar) findViewById(R.id.seekBar);
		} finally {
			a.recycle();
		}
	}

	@Override
	public boolean isActive() {
		// Before any setProgress call there is no baseline, so the row counts as active. For
		// example, after setProgress(40), dragging to 55 makes it active and dragging back to 40
		// does not.
		return savedProgress == null || seekBar.getProgress() != savedProgress;
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void setMax(int max) {
		seekBar.setMax(max);
	}

	public void setMidBorder(boolean midBorder) {
		View v1 = findViewById(R.id.loutBorder1);
		View v2 = findViewById(R.id.loutBorder2);
		View v3 = findViewById(R.id.loutBorder3);
		View v4 = findViewById(R.id.loutBorder4);
		if (midBorder) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.VISIBLE);
		}
		else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
		}
	}

	public void setProgress(int progress) {
		// Only the first call records the baseline; later calls move the bar without changing it.
		if (savedProgress == null) {
			savedProgress = progress;
		}
		seekBar.setProgress(progress);
	}

}
