/*
 * View binding for the single_button layout, exposing its one button. inflate attaches the layout
 * to parent and binds from parent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class SingleButtonBinding {
    private SingleButtonBinding(View rootView, Button button) {
        this.button = button;
    }

    /**
     * With only one required view no labelled block is needed: a missing button throws
     * NullPointerException naming its resource ID at once.
     */
    public static SingleButtonBinding bind(View rootView) {
        int id;
        id = R.id.button;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new SingleButtonBinding(rootView, button);
    }

    public static SingleButtonBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.single_button, parent);
        return bind(parent);
    }

    public final Button button;
}
