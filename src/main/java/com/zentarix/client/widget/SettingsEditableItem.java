/*
 * Builds a labelled text-input row by inflating a layout into itself and setting up the EditText
 * and caption it contains from XML attributes. The attributes are read once, during construction,
 * from a TypedArray that is always recycled. After that, the public methods pass text, listeners
 * and access straight through to the editor.
 */
package com.zentarix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;

public class SettingsEditableItem extends RelativeLayout {
    private EditText editor;
    private SettingsGroup caption;

    public SettingsEditableItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public SettingsEditableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The inflated children are attached to this layout, which is why findViewById below can
        // find the editor and caption.
        ContextCompat.getSystemService(context, LayoutInflater.class)
                .inflate(R.layout.settings_editable_item, this, true);
        editor = (EditText) findViewById(R.id.editor);
        // The caption is a SettingsGroup, so its blank-text rule applies: a missing caption
        // attribute gives null, which hides the title.
        caption = (SettingsGroup) findViewById(R.id.editor_caption);
        // Indices 0 to 4 are positions in StyleableIds.textInputAttrs: hint, max lines,
        // max length, input type and caption.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.textInputAttrs, 0, 0);
        try {
            editor.setHint(a.getString(0));
            // An absent attribute reads as 0 and leaves the layout's value in place. Only 1 also
            // switches the editor to single-line mode.
            int maxLines = a.getInt(1, 0);
            if (maxLines > 0) {
                editor.setMaxLines(maxLines);
            }
            if (maxLines == 1) {
                editor.setSingleLine();
            }
            caption.setText(a.getText(4));
            int maxLength = a.getInt(2, 0);
            if (maxLength > 0) {
                // A single length filter replaces any filters the editor already had; with a max
                // length of 20, typing stops at 20 characters.
                InputFilter[] fa = new InputFilter[1];
                fa[0] = new InputFilter.LengthFilter(maxLength);
                editor.setFilters(fa);
            }
            int inputType = a.getInt(3, -1);
            // Only -1 keeps the input type from the layout. An absent attribute reads as -1 and
            // keeps it too.
            if (inputType != -1) {
                editor.setInputType(inputType);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            a.recycle();
        }
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        editor.addTextChangedListener(textWatcher);
    }

    public EditText getEditor() {
        return editor;
    }

    public CharSequence getText() {
        return editor.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editor.setOnEditorActionListener(onEditorActionListener);
    }

    public void setText(CharSequence text) {
        editor.setText(text);
    }
}
