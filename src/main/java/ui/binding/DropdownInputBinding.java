/*
 * View binding for the dropdown_input layout, exposing a text input layout and an autocomplete
 * view. inflate attaches the layout to parent and binds from parent, so both views are found among
 * parent's children.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class DropdownInputBinding {
    private DropdownInputBinding(View rootView, TextInputLayout inputLayout, AutoCompleteTextView autoCompleteView) {
        this.inputLayout = inputLayout;
        this.autoCompleteView = autoCompleteView;
    }

    public static DropdownInputBinding bind(View rootView) {
        int id;
        // A break leaves id naming the first view not found, and its resource name goes into the
        // NullPointerException message.
        missingId: {
            id = R.id.inputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            id = R.id.autoCompleteView;
            AutoCompleteTextView autoCompleteView = ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteView == null) {
                break missingId;
            }

            return new DropdownInputBinding(rootView, inputLayout, autoCompleteView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null, since the layout is inflated into it and the lookup starts from it.
     */
    public static DropdownInputBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.dropdown_input, parent);
        return bind(parent);
    }

    public final TextInputLayout inputLayout;

    public final AutoCompleteTextView autoCompleteView;
}
