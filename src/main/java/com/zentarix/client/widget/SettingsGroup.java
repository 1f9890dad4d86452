/*
 * Shows a section header by inflating a layout into itself and managing its title TextView; the
 * layout is settings_group unless a caller passes another one. The title starts hidden, then takes
 * its all-caps flag and text from the styled attributes. setText hides the title whenever the text
 * is blank; otherwise it renders the text as HTML, shows it and raises it above its sibling views.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.AppUtils;

import kotlin.text.StringsKt;

public class SettingsGroup extends RelativeLayout {

    protected TextView titleView;
    private Context context;

    public SettingsGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.settings_group);
    }

    public SettingsGroup(Context context, AttributeSet attrs, int res) {
        this(context, attrs, res, 0, 0);
    }

    /**
     * defStyleAttr and defStyleRes supply the defaults of the view and of its title attributes.
     */
    public SettingsGroup(Context context, AttributeSet attrs, int res, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context, attrs, res, defStyleAttr, defStyleRes);
    }

    private void initLayout(Context context, AttributeSet attrs, int res, int defStyleAttr, int defStyleRes) {
        this.context = context;
        ((Activity) getContext()).getLayoutInflater().inflate(res, this, true);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.sharedAttrPair, defStyleAttr, defStyleRes);
        titleView = (TextView) findViewById(R.id.txtGroupName);
        titleView.setTypeface(TypefaceHelper.getMediumTypeface(context));
        // Hides the title until an attribute or a later setText call supplies text.
        setText("");
        try {
            // Subclasses change the default through isAllCapsByDefault, which runs during
            // construction, before their own fields are set.
            boolean allCaps = a.getBoolean(1, isAllCapsByDefault());
            titleView.setAllCaps(allCaps);

            String text = a.getString(0);
            if (text != null) {
                setText(text);
            }

        } finally {
            a.recycle();
        }
        // Keeps the title drawn above the other children of this layout.
        titleView.bringToFront();
    }

    protected boolean isAllCapsByDefault() {
        return true;
    }

    public void setBottomBorderVisible(boolean visible) {
        findViewById(R.id.bottom_border).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setText(CharSequence s) {
        // Null and whitespace-only text both hide the title; for example, "  " leaves it GONE.
        String t = s == null ? "" : s.toString();
        if (StringsKt.isBlank(t)) {
            titleView.setVisibility(GONE);
        } else {
            AppUtils.setTextWithHtml(titleView, t);
            titleView.setVisibility(VISIBLE);
            titleView.bringToFront();
        }
    }

    public void setText(int id) {
        // Uses the context stored during initLayout to resolve the string resource.
        setText(context.getString(id));
    }
}
