/*
 * A dialog pinned to the bottom of the screen at full width, showing an optional list, an optional
 * extra view and an optional title. The setters, or the nested ActionSheetBuilder, only store
 * values in fields. onCreate reads those fields once through populate, when the dialog is first
 * shown, so settings made after that never reach the views. A tap on a list row goes to both the
 * item listener and the click listener. Nothing in this class dismisses the dialog after a tap.
 */
package com.zentarix.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.TypefaceHelper;

import locator.ServiceLocator;
import kotlin.text.StringsKt;
import logging.Logger;

public class ActionSheetDialog<T> extends Dialog {
    private final Logger logger = ServiceLocator.get(Logger.class);
    private DialogInterface.OnClickListener clickListener;
    private ListView listView;
    private CharSequence title;
    private int titleResId = 0;
    private TextView titleView;
    /**
     * Row marked as checked when the list opens. It defaults to 0, so in single choice mode the
     * first row is marked unless this is set.
     */
    private int checkedIndex;
    private ItemListAdapter<T> adapter;
    private ItemSelectListener listener;
    private View customView;
    /**
     * Defaults to no choice mode, in which ListView ignores setItemChecked and no row is marked.
     */
    private int choiceMode = ListView.CHOICE_MODE_NONE;

    public ActionSheetDialog(Context context) {
        super(context);
    }

    private void setCheckedIndex(int selectedQualityIndex) {
        checkedIndex = selectedQualityIndex;
    }

    void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    private void setAdapter(ItemListAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setItemListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    private void populate() {
        // Runs after setContentView in onCreate. The window background is made transparent so only
        // the layout's own background shows, and the window is pinned to the bottom at full width.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);

        listView = (ListView) findViewById(R.id.list);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                dispatchItemClick(parent, view, position, id);
            });
            // Choice mode must be set before setItemChecked, because ListView ignores checks while
            // the mode is none.
            listView.setChoiceMode(choiceMode);
            listView.setItemChecked(checkedIndex, true);
        } else {
            // Without an adapter the list is hidden, so neither listener can ever be called.
            listView.setVisibility(View.GONE);
        }

        if (customView != null) {
            ViewGroup root = findViewById(R.id.root_view);
            // Added as the last child of root_view, after whatever the layout already holds.
            root.addView(customView);
        }

        titleView = findViewById(R.id.title);
        titleView.setTypeface(TypefaceHelper.getRegularTypeface(getContext()));
        // A non-blank text title wins over a resource id. For example, setTitle("  ") together
        // with a set titleResId shows the resource text. With neither set, the title view is
        // hidden.
        if (title != null && !StringsKt.isBlank(title)) {
            titleView.setText(title);
        } else if (titleResId != 0) {
            titleView.setText(titleResId);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The item listener runs before the click listener. Both receive the adapter position, and the
     * dialog itself is passed as the DialogInterface.
     */
    private void dispatchItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemSelected(position);
        }

        if (clickListener != null) {
            clickListener.onClick(this, position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug(null);
        setContentView(R.layout.action_sheet);
        populate();
    }

    /**
     * Overrides Dialog.setTitle so that it only stores the value. populate applies it, so a call
     * made after the dialog was created leaves the shown title unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int titleId) {
        this.titleResId = titleId;
    }

    /**
     * Each builder wraps the one dialog made in its constructor. build and show both return that
     * same instance, so calling them again never creates a new dialog.
     */
    public static class ActionSheetBuilder {
        ActionSheetDialog dialog;

        public ActionSheetBuilder(final Context context) {
            dialog = new ActionSheetDialog(context);
        }

        public <T> ActionSheetBuilder setAdapter(ItemListAdapter<T> adapter) {
            dialog.setAdapter(adapter);
            return this;
        }

        public ActionSheetDialog build() {
            return dialog;
        }

        public ActionSheetBuilder setCustomView(View view) {
            dialog.setCustomView(view);
            return this;
        }

        public ActionSheetBuilder setItemListener(ItemSelectListener listener) {
            dialog.setItemListener(listener);
            return this;
        }

        public ActionSheetBuilder setClickListener(DialogInterface.OnClickListener listener) {
            dialog.setClickListener(listener);
            return this;
        }

        public ActionSheetBuilder setCheckedIndex(int selectedQualityIndex) {
            dialog.setCheckedIndex(selectedQualityIndex);
            return this;
        }

        public ActionSheetBuilder setChoiceMode(int choiceMode) {
            dialog.setChoiceMode(choiceMode);
            return this;
        }

        public ActionSheetDialog show() {
            ActionSheetDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public ActionSheetBuilder setTitleRes(int titleResId) {
            dialog.setTitle(titleResId);
            return this;
        }

        public ActionSheetBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }
}
