/*
 * View binding for the dropdown_form layout: an autocomplete dropdown, a frame, a progress bar, a
 * text view and a text input layout. inflate attaches the layout to parent and binds from parent.
 * bind resolves the five required children by ID in a fixed order and fails on the first missing
 * one, leaving later views unsearched.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class DropdownFormBinding {
    /**
     * Field names differ from the layout IDs: dropdownView becomes autoCompleteTextView,
     * frameLayout becomes extraLayout, dropdownText becomes extraRetryButton and
     * dropdownInputLayout becomes validatorTextInputLayout.
     */
    private DropdownFormBinding(View rootView, AutoCompleteTextView dropdownView, FrameLayout frameLayout,
                                   ContentLoadingProgressBar progressBar, TextView textView, TextInputLayout inputLayout) {
        this.autoCompleteTextView = dropdownView;
        this.extraLayout = frameLayout;
        this.progressBar = progressBar;
        this.extraRetryButton = textView;
        this.validatorTextInputLayout = inputLayout;
    }

    public static DropdownFormBinding bind(View rootView) {
        int id;
        // id holds the ID currently being looked up, so a break leaves it naming the first missing
        // view for the exception message.
        missingId: {
            id = R.id.dropdownView;
            AutoCompleteTextView dropdownView = ViewBindings.findChildViewById(rootView, id);
            if (dropdownView == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.dropdownText;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.dropdownInputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            return new DropdownFormBinding(rootView, dropdownView, frameLayout, progressBar, textView,
                    inputLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent is required because the layout is inflated into it and the binding then searches its
     * children for all five views.
     */
    public static DropdownFormBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.dropdown_form, parent);
        return bind(parent);
    }

    public final AutoCompleteTextView autoCompleteTextView;

    public final FrameLayout extraLayout;

    public final ContentLoadingProgressBar progressBar;

    public final TextView extraRetryButton;

    public final TextInputLayout validatorTextInputLayout;
}
