/*
 * The same row as SettingsItem, inflated from a different layout. It can only be built with
 * attributes, because only that constructor exists.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.extcam.cameraviewer.R;

public class SettingsItemWithSubtitle extends SettingsItem {

    public SettingsItemWithSubtitle(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.settings_item_with_subtitle;
	}
}
