package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.TextBlockView;

/**
 * Has no inflate method, so callers bind an already inflated view. empty_state_text must exist but
 * is not stored.
 */
public final class EmptyStateBinding {
    private final ConstraintLayout rootView;

    private EmptyStateBinding(
            ConstraintLayout rootView,
            TextBlockView emptyStateText
    ) {
        this.rootView = rootView;
    }

    /**
     * rootView must be a ConstraintLayout. A missing empty_state_text throws NullPointerException
     * with its resource name.
     */
    @androidx.annotation.NonNull
    public static EmptyStateBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.empty_state_text;
            TextBlockView emptyStateText = (TextBlockView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (emptyStateText != null) {
                return new EmptyStateBinding((ConstraintLayout) rootView, emptyStateText);
            }
            break missingId;
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }
}
