/*
 * Binds a FrameLayout-rooted face list made of a RecyclerView and two floating buttons, which
 * FaceEventsListBinding uses as its normal state. bind is the only entry point, and it keeps no
 * reference to the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FacesListBinding {
    @NonNull
    public final RecyclerView facesList;

    @NonNull
    public final ExtendedFloatingActionButton newEventsButton;

    @NonNull
    public final FloatingActionButton scrollToTopButton;

    private FacesListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView facesList,
            @NonNull ExtendedFloatingActionButton newEventsButton,
            @NonNull FloatingActionButton scrollToTopButton) {
        this.facesList = facesList;
        this.newEventsButton = newEventsButton;
        this.scrollToTopButton = scrollToTopButton;
    }

    @NonNull
    public static FacesListBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run faces_list, new_events_button, scroll_to_top_button. With no explicit
        // breaks, a null result falls through to the end of the block, leaving id on that view for
        // the message.
        missingId: {
            id = R.id.faces_list;
            RecyclerView facesList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (facesList != null) {
                id = R.id.new_events_button;
                ExtendedFloatingActionButton newEventsButton = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                if (newEventsButton != null) {
                    id = R.id.scroll_to_top_button;
                    FloatingActionButton scrollToTopButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                    if (scrollToTopButton != null) {
                        // The FrameLayout cast runs only after all three children are found, so a
                        // wrongly typed root fails here with ClassCastException.
                        return new FacesListBinding((FrameLayout) rootView, facesList, newEventsButton, scrollToTopButton);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
