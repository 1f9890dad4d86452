/*
 * A settings row with a title, an optional subtitle, an optional tinted icon and a switch. The
 * border mode comes from StyleableIds.eightAttrs; text, size and icon come from
 * StyleableIds.sevenAttrs. The checked field is a baseline state: isActive compares it with the
 * switch, setChecked moves both, and setCheckedSilently moves only the switch. The switch state
 * survives configuration changes through SavedState, and restoring it goes through
 * setCheckedSilently.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.client.utility.AppUtils;

public class SettingsToggleItem extends RelativeLayout implements ActiveStateProvider {
	private ProgressBar statusProgress;
	private TextView titleView;
	private TextView subTitleView;
	private SwitchCompat switchItem;
    private CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * setTitle keeps this non-null, so toString never starts with "null".
	 */
	private String title = "";
	private String subTitle;
	/**
	 * Baseline compared by isActive. It is taken from the switch at construction and changed by
	 * setChecked, not by user taps or by restoring state.
	 */
	private boolean checked;

	public SettingsToggleItem(Context context) {
		super(context);
		initAttributes(context, null);

	}

	@SuppressWarnings("deprecation")
	private void setSwitchChecked(boolean checked) {
		switchItem.setChecked(checked);
        switchItem.invalidate();
	}

	public SettingsToggleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Parcels only the checked flag, as 1 or 0, after the superclass state; the Parcel constructor
	 * must read the values in the same order.
	 */
	private static class SavedState extends BaseSavedState {
		boolean checked;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			checked = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(checked ? 1 : 0);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel parcel) {
				return new SavedState(parcel);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Requires an Activity context because of the cast.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		inflater.inflate(R.layout.settings_toggle_item, this, true);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.eightAttrs, 0, 0);
		try {
			setMidBorder(a.getBoolean(7, false));
		} finally {
			a.recycle();
		}

		statusProgress = (ProgressBar) findViewById(R.id.statusProgress);

		a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.sevenAttrs, 0, 0);
		try {
			titleView = (TextView) findViewById(R.id.txtTitle);
			subTitleView = (TextView) findViewById(R.id.txtSubTitle);

			// These indices refer to StyleableIds.sevenAttrs, a different array from the one
			// read above.
			boolean fullTitle = a.getBoolean(1, false);
			boolean fullSubTitle = a.getBoolean(4, false);
			String titleStr = a.getString(5);
			String subTitleStr = a.getString(3);
			int textSize = a.getDimensionPixelSize(6, 0);

			// Flags that are unset keep the layout's own line limits.
			if (fullTitle) {
				titleView.setMaxLines(Integer.MAX_VALUE);
			}

			if (fullSubTitle) {
				subTitleView.setMaxLines(Integer.MAX_VALUE);
			}

			setTitle(titleStr);
			setSubtitle(subTitleStr);

			// A value of 0, which is what an absent attribute gives, keeps the layout's text size;
			// any other value is already in pixels.
			if (textSize > 0)
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			ImageView icon = (ImageView) findViewById(R.id.imgIcon);
			Drawable tinted = null;

			int imgSrc = a.getResourceId(2, -1);
			int color = a.getResourceId(0, -1);
			if (color != -1 && imgSrc != -1) {
				tinted = UiHelper.getTintedDrawable(context, imgSrc, color);
			}

			// Without both an image and a tint color, the icon is removed and the spacer is shown
			// in its place.
			if (tinted != null) {
				icon.setImageDrawable(tinted);
			} else {
				icon.setVisibility(View.GONE);
				findViewById(R.id.spacer).setVisibility(View.VISIBLE);
			}

			switchItem = (SwitchCompat) findViewById(R.id.switchItem);
			// This must run after switchItem is assigned. The baseline starts as the switch's
			// inflated state, so isActive is false right after construction.
			checked = isChecked();
		} finally {
			a.recycle();
		}
	}

	/**
	 * Null and "" both count as no subtitle.
	 */
	private boolean hasSubTitle() {
		return (subTitle != null && !subTitle.equals(""));
	}

	private void updateSubTitle() {
		if (hasSubTitle()) {
			subTitleView.setText(subTitle);
			subTitleView.setVisibility(View.VISIBLE);
		} else
			subTitleView.setVisibility(View.GONE);
	}

	@Override
	public boolean isActive() {
		return checked != isChecked();
	}

	public boolean isChecked() {
		return switchItem.isChecked();
	}

	public void hideBorders() {
		findViewById(R.id.loutBorder1).setVisibility(View.GONE); 
		findViewById(R.id.loutBorder2).setVisibility(View.GONE);
		findViewById(R.id.loutBorder3).setVisibility(View.GONE);
		findViewById(R.id.loutBorder4).setVisibility(View.GONE);
	}

	public void applyPadding() {
		subTitleView.setMaxLines(Integer.MAX_VALUE);
		titleView.setPadding(0, (int) getContext().getResources().getDimension(R.dimen.input_padding_horizon), 0, 
		                                  (int) getContext().getResources().getDimension(R.dimen.input_padding_horizon));
		subTitleView.setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.input_padding_horizon));
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setCheckedSilently, so a CheckedChangeListener is suppressed and
        // the checked baseline keeps its value.
        setCheckedSilently(ss.checked);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
	    Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = switchItem.isChecked();
        return ss;
	}

	public void setChecked(boolean checked) {
	    // Moving the baseline with the switch keeps isActive false after a change made in code.
	    // The listener is still notified.
	    this.checked = checked;
		setSwitchChecked(checked);
	}

    public void setCheckedSilently(boolean checked) {
        // With a CheckedChangeListener, the switch is set with suppression turned on and then off
        // again. Any other listener is notified as usual. The checked baseline is not touched.
        if (checkListener instanceof CheckedChangeListener) {
            CheckedChangeListener listener = (CheckedChangeListener) checkListener;
            listener.setSuppressed(true);
            setSwitchChecked(checked);
            listener.setSuppressed(false);
        }
        else
            setSwitchChecked(checked);
    }

	public void setMidBorder(boolean midBorder) {
		View v1 = findViewById(R.id.loutBorder1);
		View v2 = findViewById(R.id.loutBorder2);
		View v3 = findViewById(R.id.loutBorder3);
		View v4 = findViewById(R.id.loutBorder4);
		// Here a mid row always shows border 3, whether or not an icon is present; any other row
		// shows only border 2.
		if (midBorder) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.VISIBLE);
			v4.setVisibility(View.GONE);
		} else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
		}
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Kept so that setCheckedSilently can detect a CheckedChangeListener.
        checkListener = onCheckedChangeListener;
		switchItem.setOnCheckedChangeListener(onCheckedChangeListener); 
	}

	public void setSubtitle(String state) {
		subTitle = state;
		updateSubTitle();
	}

	public void setTitle(String str) {
		// Null becomes an empty string before the text is set through AppUtils.setTextWithHtml.
		if (str == null)
			str = "";
		title = str;
		AppUtils.setTextWithHtml(titleView, str);
	}

	public void setWaitStatus(boolean wait) {
		// While waiting, the progress indicator takes the switch's place; this call never shows
		// both.
		statusProgress.setVisibility(wait ? View.VISIBLE : View.GONE);
		switchItem.setVisibility(wait ? View.GONE : View.VISIBLE);
	}

	@Override
	public String toString() {
		// For example, title "Alerts" with subtitle "Daily" gives "Alerts: Daily", and without a
		// subtitle it gives "Alerts".
		return title + (hasSubTitle() ? ": " + subTitle : "");
	}
}
