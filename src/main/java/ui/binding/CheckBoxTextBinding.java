/*
 * View binding for the check_box_text layout, exposing its check box and text view. inflate adds
 * the layout to the given parent and binds from that parent; bind looks up each required child by
 * ID.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class CheckBoxTextBinding {
    private CheckBoxTextBinding(View rootView, CheckBox checkBox, TextView textView) {
        this.checkBox = checkBox;
        this.textView = textView;
    }

    public static CheckBoxTextBinding bind(View rootView) {
        int id;
        // Each lookup leaves its ID in id before testing it, so breaking out of the block means
        // that ID was not found, and its resource name goes into the NullPointerException message.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            return new CheckBoxTextBinding(rootView, checkBox, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent must be non-null because the inflated views are attached to it and searched from it.
     */
    public static CheckBoxTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.check_box_text, parent);
        return bind(parent);
    }

    public final CheckBox checkBox;

    public final TextView textView;
}
