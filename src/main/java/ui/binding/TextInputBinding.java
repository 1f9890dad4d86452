/*
 * View binding for the text_input layout: an edit text, a label and a text input layout, looked up
 * in that order. inflate attaches the layout to parent and binds from parent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class TextInputBinding {
    /**
     * Field names follow the layout IDs except inputLayout, which holds the view with ID
     * textInputLayout.
     */
    private TextInputBinding(View rootView, TextInputEditText editText, TextView labelView,
                                TextInputLayout inputLayout) {
        this.editText = editText;
        this.labelView = labelView;
        this.inputLayout = inputLayout;
    }

    public static TextInputBinding bind(View rootView) {
        int id;
        // id holds the ID under lookup, so breaking out leaves the first missing one for the
        // exception message, and views after it are not looked up.
        missingId: {
            id = R.id.editText;
            TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.labelView;
            TextView labelView = ViewBindings.findChildViewById(rootView, id);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.textInputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            return new TextInputBinding(rootView, editText, labelView, inputLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent is required because the layout is inflated into it and its children are searched for
     * the three views.
     */
    public static TextInputBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.text_input, parent);
        return bind(parent);
    }

    public final TextInputEditText editText;

    public final TextView labelView;

    public final TextInputLayout inputLayout;
}
