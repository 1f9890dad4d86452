/*
 * View binding for the constraint_text layout, whose root is a ConstraintLayout holding two text
 * views. inflate builds the layout detached and binds its own root, attaching it to parent only on
 * request.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class ConstraintTextBinding {
    private final ConstraintLayout rootView;

    private ConstraintTextBinding(ConstraintLayout rootView, TextView firstText, TextView secondText,
                                     ConstraintLayout constraintLayout) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public static ConstraintTextBinding bind(View rootView) {
        int id;
        // The labelled block is left with id holding the first ID not found, and its resource name
        // goes into the NullPointerException message.
        missingId: {
            id = R.id.rowFirstText;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.rowSecondText;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            // The root itself must be a ConstraintLayout; any other view type makes this cast
            // throw ClassCastException.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            return new ConstraintTextBinding((ConstraintLayout) rootView, firstText, secondText,
                    constraintLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating with attachToRoot false still uses parent for layout parameters. The root is added
     * separately when attachToParent is true, so parent may be null only when that flag is false.
     */
    public static ConstraintTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        View root = inflater.inflate(R.layout.constraint_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the inflated layout root, not the parent.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public final TextView firstText;

    public final TextView secondText;
}
