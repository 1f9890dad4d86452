/*
 * A SettingsGroup header built from its own label layout, with the regular typeface and all-caps
 * off by default. applyLabelStyle can be called afterwards to recolor the label with the accent
 * color, indent it and give it a transparent button background.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;

public class SettingsLabel extends SettingsGroup {
	
	public SettingsLabel(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public SettingsLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, R.layout.settings_label, defStyleAttr, defStyleRes);
		titleView.setTypeface(TypefaceHelper.getRegularTypeface(getContext())); 
	}

	@Override
	protected boolean isAllCapsByDefault() {
		return false;
	}
	
	public void applyLabelStyle() {
		titleView.setTextColor(getResources().getColor(R.color.accent));
		int iconMargin = getResources().getDimensionPixelSize(R.dimen.settings_item_with_icon_text_margin);
		// Only the left padding is replaced; the top, right and bottom padding keep their current
		// values.
		titleView.setPadding(iconMargin, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
		ViewCompat.setBackground(titleView, getResources().getDrawable(R.drawable.transparent_button));
	}
}
