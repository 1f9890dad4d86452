/*
 * A settings row with a title, an optional subtitle and a switch, but no icon. The border mode
 * comes from StyleableIds.eightAttrs and the text settings from StyleableIds.sevenAttrs. It keeps
 * no baseline state, and it saves both the title text and the checked state across configuration
 * changes. Setting a click listener hands that listener to the switch and makes a tap anywhere on
 * the row click the switch.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;

public class SettingsToggleNoIconItem extends RelativeLayout {

	private TextView titleView;
	private SwitchCompat switchItem;
    private CompoundButton.OnCheckedChangeListener checkListener;

	@SuppressWarnings("deprecation")
	private void setSwitchChecked(boolean checked) {
		switchItem.setChecked(checked);
        switchItem.invalidate();
	}

	public SettingsToggleNoIconItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
		titleView.setText(ss.titleText);

        setCheckedSilently(ss.checked);
        // Skips the switch's thumb animation, so the restored state appears at once.
        switchItem.jumpDrawablesToCurrentState();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
	    Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
		CharSequence chars = titleView.getText();
		// titleText stays null when the view has no text.
		if (chars != null) {
			ss.titleText = chars.toString();
		}

        ss.checked = switchItem.isChecked();
        return ss;
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.settings_toggle_noicon_item, this, true);

		TextView subTitleView = (TextView) findViewById(R.id.txtSubTitle);

		switchItem = (SwitchCompat) findViewById(R.id.switchItem);
		// Code that holds only the switch can reach this row through getTag().
		switchItem.setTag(this);

		titleView = (TextView) findViewById(R.id.txtTitle);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.eightAttrs, 0, 0);
		try {
			setMidBorder(a.getBoolean(7, false));
		} finally {
			a.recycle();
		}

		a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.sevenAttrs, 0, 0);
		try {
			String text = a.getString(5);
			// A missing title or subtitle attribute leaves the layout's text in place; the
			// subtitle is made visible only when a value is given.
			if (text != null)
				titleView.setText(text);

			text = a.getString(3);
			if (text != null) {
				subTitleView.setText(text);
				subTitleView.setVisibility(View.VISIBLE);
			}

			boolean fullSubTitle = a.getBoolean(4, false);
			if (fullSubTitle) {
				subTitleView.setMaxLines(Integer.MAX_VALUE);
			}

			int textSize = a.getDimensionPixelSize(6, 0);
			// The size is in pixels; 0 keeps the layout's size.
			if (textSize > 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		} finally {
			a.recycle();
		}
	}

	public boolean isChecked() {
		return switchItem.isChecked();
	}

	private void onRowClick(View v) {
		// performClick toggles the switch and calls the click listener that was handed to the
		// switch.
		switchItem.performClick();
	}

	/**
	 * Writes the superclass state, then the title, then checked as 1 or 0; the Parcel constructor
	 * reads them back in that order.
	 */
	private static class SavedState extends BaseSavedState {
		@SuppressWarnings("hiding")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		String titleText;
        boolean checked;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			titleText = in.readString();
            this.checked = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(titleText);
            out.writeInt(checked ? 1 : 0);
		}
	}

	public void setChecked(boolean checked) {
		// There is no baseline here; this only sets the switch, and any listener is notified.
		setSwitchChecked(checked);
	}

    public void setCheckedSilently(boolean checked) {
        // Suppression applies only to a CheckedChangeListener, and it is turned off again right
        // away, so later user taps are still reported.
        if (checkListener instanceof CheckedChangeListener) {
            CheckedChangeListener listener = (CheckedChangeListener) checkListener;
            listener.setSuppressed(true);
            setSwitchChecked(checked);
            listener.setSuppressed(false);
        }
        else
            setSwitchChecked(checked);
    }

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The switch is disabled together with the row, so it cannot be toggled on its own.
		switchItem.setEnabled(enabled);
	}

	public void setMidBorder(boolean midBorder) {
		View v1 = findViewById(R.id.loutBorder1);
		View v2 = findViewById(R.id.loutBorder2);
		View v4 = findViewById(R.id.loutBorder4);
		// This layout has no border 3: a mid row shows border 4, and any other row shows border 2.
		if (midBorder) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v4.setVisibility(View.VISIBLE);
		} else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v4.setVisibility(View.GONE);
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkListener = onCheckedChangeListener;
		switchItem.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The given listener goes to the switch itself, and the row gets onRowClick. A row tap
		// therefore clicks the switch, which reaches the listener. Even with null, the row becomes
		// clickable, because a non-null lambda is set on it.
		switchItem.setOnClickListener(l);
		super.setOnClickListener(this::onRowClick);
	}

}
