/*
 * Builds a settings row from the layout returned by getLayout and configures it during
 * construction from positions in StyleableIds.eightAttrs: title text and color, subtitle and its
 * line limit, a tinted icon, title styling and border mode. Construction inflates the layout into
 * this view, then looks up the child views and caches them in fields, so every later setter
 * depends on those lookups having found views. A trailing status area is shared with a
 * NotifyStatusView built from the same alt-text and progress-bar views. Enabled state is kept in
 * its own field and drives the title color and the background.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.UiHelper;

public class SettingsItem extends RelativeLayout {

	private TextView title;
	private TextView subTitle;
	private TextView altText;
	private NotifyStatusView altTextHolder;
	private ImageView iconView;
	private ImageView endIconView;
	private ProgressBar progressBar;
	/**
	 * Last drawable passed to setIcon; setMidBorder reads it to choose between the two middle
	 * borders.
	 */
	private Drawable icon;
	/**
	 * Value reported by isEnabled; only setEnabled changes it.
	 */
	private boolean enabled = true;
	private long timestamp = 0;

	public SettingsItem(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public SettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Runs from both constructors. getLayout is called here, before any subclass constructor body
	 * has run, so an override must not rely on subclass fields.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		// Indices passed to a.getX(n) are positions in StyleableIds.eightAttrs, not
		// resource ids. Reordering that array changes which attribute each line reads.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.eightAttrs, 0, 0);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this RelativeLayout
		// and findViewById on this row finds them.
		inflater.inflate(getLayout(), this, true);
		setBackgroundResource(R.drawable.settings_item_bckgr);

		try {
			String textStr = a.getString(4);
			String textSubStr = a.getString(5);

			boolean midBorder = a.getBoolean(7, false);

			boolean asTitle = a.getBoolean(1, false);

			ColorStateList textColor = a.getColorStateList(6);

			title = (TextView) findViewById(R.id.txtTitle);
			subTitle = (TextView) findViewById(R.id.txtSubTitle);
			iconView = (ImageView) findViewById(R.id.imgIcon);
			Drawable tinted = null;

			int imgSrc = a.getResourceId(2, -1);
			int color = a.getResourceId(0, -1);
			// The icon is built only when both an image and a tint color resource are given; if
			// either is missing, tinted stays null and setIcon hides the icon view.
			if (color != -1 && imgSrc != -1) {
				tinted = UiHelper.getTintedDrawable(context, imgSrc, color);
			}

			// 0 means unlimited lines, a negative value keeps the layout's limit
			int subTitleMaxLines = a.getInt(3, -1);
			if (subTitleMaxLines == 0) {
				subTitle.setMaxLines(Integer.MAX_VALUE);
			} else if (subTitleMaxLines > 0) {
				subTitle.setMaxLines(subTitleMaxLines);
			}

			// setIcon must come before setMidBorder, because the border choice depends on whether
			// an icon was stored.
			setIcon(tinted);
			setMidBorder(midBorder);
			title.setText(textStr);

			Typeface font = asTitle ? TypefaceHelper.getMediumTypeface(context) : TypefaceHelper.getRegularTypeface(context);
			title.setTypeface(font);

			// A heading row gets the accent color, all caps and 14dip text. Any other row takes
			// the index 6 color only if one was given; otherwise the layout's color stays.
			if (asTitle) {
				title.setTextColor(context.getResources().getColor(R.color.accent));
				title.setAllCaps(true);
				title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else if (textColor != null) {
				title.setTextColor(textColor);
			}

			altText = (TextView) findViewById(R.id.altText);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// The holder wraps the same altText and progressBar views that this class toggles
			// directly, so changes made through either path affect the same views.
			altTextHolder = new NotifyStatusView(altText, progressBar);
			endIconView = (ImageView) findViewById(R.id.endIcon);
			setSubText(textSubStr);
		} finally {
			a.recycle();
		}
	}

	/**
	 * Changes both the enabled state and clickability of the given row.
	 */
	public static void setItemEnabled(SettingsItem item, boolean enabled) {
		item.setEnabled(enabled);
		item.setClickable(enabled);
	}

	/**
	 * Subclasses override this to inflate a different layout with the same view ids.
	 */
	protected int getLayout() {
		return R.layout.settings_item;
	}

	/**
	 * A missing view is ignored, so layouts without the optional spacers still work.
	 */
	private void setViewVisible(int viewId, boolean visible) {
		View view = findViewById(viewId);
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void hideIcon() {
		// INVISIBLE keeps the icon's space in the layout, whereas setIcon(null) removes it with
		// GONE.
		iconView.setVisibility(View.INVISIBLE);
	}

	public void hideBorders() {
		findViewById(R.id.loutBorder1).setVisibility(View.GONE);
		findViewById(R.id.loutBorder2).setVisibility(View.GONE);
		findViewById(R.id.loutBorder3).setVisibility(View.GONE);
		findViewById(R.id.loutBorder4).setVisibility(View.GONE);
	}

	public void hideAltText() {
		progressBar.setVisibility(View.GONE);
		altText.setVisibility(View.GONE);
	}

	public void setSpacerVisible(boolean visible) {
		// Showing the spacer uses INVISIBLE, so it takes up space without drawing anything.
		findViewById(R.id.imgSpacer).setVisibility(visible ? View.INVISIBLE : View.GONE);
	}

	public ImageView getEndIcon() {
		return endIconView;
	}

	public String getText() {
		return title.getText().toString();
	}

	/**
	 * Showing text hides the progress bar. setLoading(true) does not hide the text in return.
	 */
	public void setAltText(String text) {
		altText.setText(text);
		altText.setVisibility(View.VISIBLE);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	public void setAltTextOnOff(boolean isOn) {
		setAltText(isOn ? R.string.vSettings_txtNotifyOn : R.string.vSettings_txtNotifyOff);
	}

	public NotifyStatusView getAltTextHolder() {
		return altTextHolder;
	}

	/**
	 * Loading shows the row's progress bar.
	 */
	public boolean isLoading() {
		return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
	}

	public void setLoading(boolean loading) {
		if (progressBar != null)
			progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@ViewDebug.ExportedProperty
	@Override
	public boolean isEnabled() {
		// The result comes from the field, not from the superclass; setEnabled keeps the two in
		// step.
		super.isEnabled();
		return enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling replaces the background drawable with plain white, and enabling sets the
		// drawable again. Because the title color is overwritten here, a color from attributes or
		// the heading style is lost after any call.
		this.enabled = enabled;
		Resources res = title.getContext().getResources();
		title.setTextColor(res.getColor(enabled ? R.color.light_blue_buttons : R.color.colorGrayBg));
		if (enabled)
			setBackgroundDrawable(res.getDrawable(R.drawable.settings_item_bckgr));
		else
			setBackgroundColor(res.getColor(android.R.color.white));
		invalidate();
		requestLayout();
		super.setEnabled(enabled);
	}

	public void setIcon(Drawable drawable) {
		icon = drawable;
		if (drawable != null) {
			iconView.setImageDrawable(drawable);
			iconView.setVisibility(View.VISIBLE);
		} else
			iconView.setVisibility(View.GONE);
	}

	public void setMidBorder(boolean midBorder) {
		View v1 = findViewById(R.id.loutBorder1);
		View v2 = findViewById(R.id.loutBorder2);
		View v3 = findViewById(R.id.loutBorder3);
		View v4 = findViewById(R.id.loutBorder4);
		// Border 1 is always hidden. A row that is not mid shows only border 2. A mid row shows
		// border 3 when an icon is set and border 4 when there is none.
		if (midBorder) {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			boolean haveIcon = icon != null;
			v3.setVisibility(haveIcon ? View.VISIBLE : View.GONE);
			v4.setVisibility(haveIcon ? View.GONE : View.VISIBLE);
		} else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
		}
	}

	public void setSubText(String text) {
		subTitle.setText(text);
		// Null and "" both count as no subtitle. For example, setSubText("") hides the subtitle
		// and shows spacer and spacer2, while setSubText("On") shows the subtitle and hides both
		// spacers.
		boolean enabled = text != null && !text.equals("");
		subTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);
		setViewVisible(R.id.spacer, !enabled);
		setViewVisible(R.id.spacer2, !enabled);
	}

	public void setText(CharSequence text) {
		title.setText(text);
	}

	public void setText(int text) {
		setText(getContext().getString(text));
	}

	public void setText(String text) {
		title.setText(text);
	}

	public void setTextGravity(int gravity) {
		title.setGravity(gravity);
	}

	public void setTextSize(float pixels) {
		// The size is in raw pixels, unlike the 14dip used for heading rows.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
	}

	public void setSubText(int text) {
		setSubText(getContext().getString(text));
	}

	public void setAltText(int text) {
		setAltText(getResources().getString(text));
	}

}
