/*
 * Binds the face_events_list_fragment layout, whose root is a ViewFlipper containing three
 * included state layouts: empty, loading and normal. bind wraps each included root in its own
 * binding. The resulting object exposes the same flipper twice, as getRoot and as flipper, so
 * callers can switch states through either.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class FaceEventsListBinding {
    @NonNull
    private final ViewFlipper rootView;

    @NonNull
    public final DescriptionItemBinding emptyState;

    @NonNull
    public final FacesListBinding normalState;

    @NonNull
    public final ViewFlipper flipper;

    private FaceEventsListBinding(@NonNull ViewFlipper rootView, @NonNull DescriptionItemBinding emptyState,
            @NonNull FrameLayoutBinding loadingState, @NonNull FacesListBinding normalState,
            @NonNull ViewFlipper viewFlipper) {
        this.rootView = rootView;
        this.emptyState = emptyState;
        this.normalState = normalState;
        // flipper and rootView always refer to the same object, because bind passes the root for
        // both arguments.
        this.flipper = viewFlipper;
    }

    @NonNull
    public ViewFlipper getRoot() {
        return rootView;
    }

    @NonNull
    public static FaceEventsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With false, the parent serves only for layout parameters. Attaching, when requested,
        // happens through addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.face_events_list_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FaceEventsListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checks empty_state, loading_state and normal_state in that order. A failure inside
            // one of the nested bind calls throws from that class instead of reaching the message
            // below.
            id = R.id.empty_state;
            View emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState != null) {
                DescriptionItemBinding binding_emptyState = DescriptionItemBinding.bind(emptyState);
                id = R.id.loading_state;
                View loadingState = ViewBindings.findChildViewById(rootView, id);
                if (loadingState != null) {
                    FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);
                    id = R.id.normal_state;
                    View normalState = ViewBindings.findChildViewById(rootView, id);
                    if (normalState != null) {
                        FacesListBinding binding_normalState = FacesListBinding.bind(normalState);

                        return new FaceEventsListBinding((ViewFlipper) rootView, binding_emptyState, binding_loadingState, binding_normalState, (ViewFlipper) rootView);
                    }
                    break missingId;
                }
                break missingId;
            }
            // Reached when empty_state itself is missing; id still holds empty_state.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
