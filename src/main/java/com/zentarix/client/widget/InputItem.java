/*
 * Builds a labelled form field by inflating a layout into this ConstraintLayout and reading six
 * styleable attributes for the title, delimiters, input mode, margins and hint. It then forwards
 * text, hint, key and enabled calls to the inner EditText. In password mode an image button
 * switches masking on and off, and text set from code marks the field to be cleared on its next
 * focus. Static helpers support two-way binding: setTextSafely skips redundant writes and
 * bindTextWatcher keeps a single tracked watcher per item. initViews runs from each constructor;
 * until it has run, editText and passwordToggle are null.
 */
package com.zentarix.client.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.InverseBindingListener;

import androidx.databinding.adapters.ListenerUtil;

import com.extcam.cameraviewer.R;
import com.zentarix.client.StyleableIds;
import com.zentarix.client.ui.TypefaceHelper;
import com.zentarix.client.utility.TextWatcherAdapter;
import com.zentarix.client.utility.UiHelper;

public class InputItem extends ConstraintLayout {

    /**
     * Values read from attribute index 5; any other number takes the plain-text branch in
     * initViews.
     */
    private static final int INPUT_MODE_DEFAULT = 0;
    private static final int INPUT_MODE_EMAIL = 1;
    private static final int INPUT_MODE_PASSWORD = 2;

    protected EditText editText;
    private int inputMode;
    private ImageButton passwordToggle;

    public InputItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public InputItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    /**
     * Clears the focusable flags along with enabled, so a disabled item cannot take focus; the
     * setEnabled override passes the state on to the field and toggle.
     */
    public static void setItemEnabled(InputItem item, boolean enabled){
        item.setEnabled(enabled);
        item.setFocusable(enabled);
        item.setFocusableInTouchMode(enabled);
    }

    // Sets the text only when it actually differs from the current one.
    public static void setTextSafely(InputItem item, CharSequence text) {
        // Three early returns: the same reference, null against an empty field, or equal content.
        // For example, a field holding "abc" given the String "abc" returns here, so watchers do
        // not fire and the cursor stays where it is.
        CharSequence oldText = item.getText();
        if (text == oldText) {
            return;
        }
        if (text == null && oldText.length() == 0) {
            return;
        }
        if (oldText != null && text != null && oldText.toString().contentEquals(text)) {
            return;
        }
        // Null becomes empty text so that setText runs its password and layout steps, which it
        // skips for null.
        if (text == null) {
            text = "";
        }
        item.setText(text);
    }

    public static void bindTextWatcher(InputItem item, final TextChangeListener textChangeListener, final InverseBindingListener refreshListener) {
        TextWatcherAdapter watcher = null;
        // With both listeners null the watcher stays null, so the call below only removes the
        // previously tracked watcher.
        if ((textChangeListener != null) || (refreshListener != null)) {
            watcher = new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (textChangeListener != null) {
                        // Fires after every edit, including ones made from code; setTextSafely
                        // skipping equal text keeps a binding round trip from writing the same
                        // value back.
                        textChangeListener.onTextChanged((s != null) ? s.toString() : null);
                    }
                    if (refreshListener != null) {
                        refreshListener.onChange();
                    }
                }
            };
        }
        // Replaces the previously tracked watcher with the new one.
        TextWatcher oldWatcher = ListenerUtil.trackListener(item, watcher, R.id.textWatcher);
        // trackListener returns the watcher stored earlier under R.id.textWatcher; removing it
        // keeps repeated binding from stacking duplicate callbacks.
        if (oldWatcher != null) {
            item.removeTextWatcher(oldWatcher);
        }
        if (watcher != null) {
            item.addTextWatcher(watcher);
        }
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /**
     * Redraws and requests a new measure so a changed hint or text can resize the field.
     */
    public void refreshLayout() {
        editText.invalidate();
        editText.requestLayout();
    }

    public void removeTextWatcher(TextWatcher watcher) {
        editText.removeTextChangedListener(watcher);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * Changing to or from a password variation can switch the EditText's typeface, so the regular
     * typeface is applied again after each change.
     */
    public void setEditInputType(int inputType) {
        editText.setInputType(inputType);
        editText.setTypeface(TypefaceHelper.getRegularTypeface(getContext()));
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        passwordToggle.setEnabled(enabled);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
        refreshLayout();
    }

    /**
     * Sent to the EditText rather than the container, because key events reach the focused inner
     * field.
     */
    @Override
    public void setOnKeyListener(final OnKeyListener l) {
        editText.setOnKeyListener(l);
    }

    /**
     * setTextKeepState keeps the selection. In password mode, non-empty text hides the toggle and
     * arms clearOnFocus; for example, setText("secret") hides the toggle, and the first focus
     * later empties the field and shows the toggle again.
     */
    public void setText(CharSequence text) {
        editText.setTextKeepState(text);
        if (text == null) {
            return;
        }

        if (inputMode == INPUT_MODE_PASSWORD) {
            clearOnFocus = true;
            if (passwordToggle != null) {
                passwordToggle.setVisibility((text.length() > 0) ? GONE : VISIBLE);
            }
        }

        refreshLayout();
    }

    /**
     * Shared by setText and the focus listener; it is armed only in password mode.
     */
    private boolean clearOnFocus = false;

    /**
     * getContext() must be an Activity, or the cast throws ClassCastException. Attribute indices:
     * 0 bottom margin, 1 top margin, 2 hint, 3 delimiter flag, 4 title resource, 5 input mode.
     */
    private void initViews(final AttributeSet attrs) {
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.input_item, this, true);
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhiteBg));
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                StyleableIds.sixAttrs, 0, 0);
        // -1 marks a missing title resource, and the title view is then hidden.
        int title_id = typedArray.getResourceId(4, -1);
        TextView title = (TextView) findViewById(R.id.text_start);
        if (title_id != -1) {
            title.setText(getContext().getString(title_id));
        }
        title.setVisibility((title_id != -1) ? View.VISIBLE : View.GONE);
        boolean showTopBottomDelimiter = typedArray.getBoolean(3, false);
        View topDelimiter = findViewById(R.id.top_delimiter);
        View bottomDelimiter = findViewById(R.id.bottom_delimiter);
        topDelimiter.setVisibility(showTopBottomDelimiter ? View.VISIBLE : View.GONE);
        bottomDelimiter.setVisibility(showTopBottomDelimiter ? View.VISIBLE : View.GONE);

        passwordToggle = (ImageButton) findViewById(R.id.hidePassword);
        passwordToggle.setOnClickListener(new View.OnClickListener() {

            // Starts true to match the maskPassword call made for password mode. The state lives
            // only in this listener, so the icon and this flag stay in step only through clicks.
            boolean masked = true;

            @Override
            public void onClick(final View v) {
                if (masked) {
                    masked = false;
                    unmaskPassword();
                } else {
                    masked = true;
                    maskPassword();
                }
            }
        });

        // The field's id is the container id plus 1000; for example, container id 5 gives 1005.
        editText = (EditText) findViewById(R.id.edit);
        // Give the inner field an id of its own, derived from the container's id.
        editText.setId(getId() + 1000);
        editText.setTypeface(TypefaceHelper.getRegularTypeface(getContext()));
        // Without attributes the item keeps the inflated layout's input type and toggle
        // visibility, and no focus listener is installed.
        if (null == attrs) {
            return;
        }

        inputMode = typedArray.getInt(5, INPUT_MODE_DEFAULT);

        try {
            if (inputMode == INPUT_MODE_PASSWORD) {
                maskPassword();

                // Installed only in password mode; it clears text that was set from code the first
                // time the field gains focus.
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, final boolean hasFocus) {
                        if (hasFocus) {
                            if (clearOnFocus) {
                                editText.setText("");
                                clearOnFocus = false;
                                if (passwordToggle != null) {
                                    passwordToggle.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            } else if (inputMode == INPUT_MODE_EMAIL) {
                setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                setEditInputType(InputType.TYPE_CLASS_TEXT);
            }

            passwordToggle.setVisibility((inputMode == INPUT_MODE_PASSWORD) ? VISIBLE : GONE);

            // -1 marks an absent attribute, so only a margin that was given replaces the existing
            // one; for example, top 8px with no bottom value sets top to 8 and keeps the old
            // bottom.
            int margin_top = typedArray.getDimensionPixelSize(1, -1);
            int margin_bottom = typedArray.getDimensionPixelSize(0, -1);

            LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();

            if ((margin_bottom != -1) || (margin_top != -1)) {
                // Works on a copy of the params and applies it with setLayoutParams rather than
                // changing the current object.
                layoutParams = new LayoutParams(layoutParams);
                layoutParams.setMargins(layoutParams.leftMargin, (margin_top != -1) ? margin_top : layoutParams.topMargin,
                        layoutParams.rightMargin, (margin_bottom != -1) ? margin_bottom : layoutParams.bottomMargin);
                editText.setLayoutParams(layoutParams);
            }

            String hintText = typedArray.getString(2);

            if (hintText != null) {
                editText.setHint(hintText);
            }


        } finally {
            // Sits in finally so the TypedArray is recycled even if a configuration step throws.
            typedArray.recycle();
        }

    }

    private void maskPassword() {
        setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (passwordToggle != null) {
            passwordToggle.setImageDrawable(UiHelper.getTintedDrawable(getContext(), R.drawable.vector_eye_off, R.color.wizard_eye_tint));
        }
        // Changing the transformation method moves the cursor, so the selection is saved and
        // restored; a cursor at 4 in "pass1234" stays at 4.
        int cursorStart = editText.getSelectionStart();
        int cursorEnd = editText.getSelectionEnd();

        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setSelection(cursorStart, cursorEnd);
    }

    private void unmaskPassword() {
        setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        if (passwordToggle != null) {
            passwordToggle.setImageDrawable(UiHelper.getTintedDrawable(getContext(), R.drawable.vector_eye, R.color.wizard_eye_tint));
        }
        int cursorStart = editText.getSelectionStart();
        int cursorEnd = editText.getSelectionEnd();
        editText.setTransformationMethod(null);
        editText.setSelection(cursorStart, cursorEnd);
    }

    /**
     * Receives the text as a String after each change; it is null only when the Editable is null.
     */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

}
