/*
 * View binding for the switch_item layout: a title, a subtitle and a switch. inflate attaches the
 * layout to parent and binds from parent, so the view kept as root is parent itself.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class SwitchItemBinding {
    private final View rootView;

    private SwitchItemBinding(View rootView, TextView titleView, TextView subtitleView, SwitchMaterial switchView) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.switchView = switchView;
    }

    public static SwitchItemBinding bind(View rootView) {
        int id;
        // id tracks the view being looked up, so a break leaves it naming the first missing one
        // for the NullPointerException message.
        missingId: {
            id = R.id.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.subtitleView;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.switchView;
            SwitchMaterial switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) {
                break missingId;
            }

            return new SwitchItemBinding(rootView, titleView, subtitleView, switchView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * parent is checked first because the layout is inflated into it and bound from it.
     */
    public static SwitchItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.switch_item, parent);
        return bind(parent);
    }

    /**
     * After inflate this is the parent passed in, not a view from the layout; after bind it is
     * whatever view was given.
     */
    public View getRoot() {
        return rootView;
    }

    public final TextView titleView;

    public final TextView subtitleView;

    public final SwitchMaterial switchView;
}
