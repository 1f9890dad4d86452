/*
 * Binds the fragment_camera_layouts layout: an app bar with a toolbar, a view flipper holding four
 * included state layouts, and a fragment container for email confirmation. inflate creates the
 * tree unattached, optionally adds it to the parent, and passes it to bind. bind finds each
 * required view in a fixed order and wraps each included state root in its own binding class
 * through that class's bind. It builds the object only when everything was found. The nested
 * bindings are exposed, so callers reach the views inside the included layouts through emptyState,
 * errorState and normalState.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class CameraLayoutsBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewFlipper contentFlipper;

    @NonNull
    public final FragmentContainerView emailConfirmationContainer;

    @NonNull
    public final DescriptionItemBinding emptyState;

    @NonNull
    public final RetryTitleBinding errorState;

    @NonNull
    public final ListViewBinding normalState;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Also receives the app bar and the loading-state binding, but keeps neither in a field; only
     * the listed fields outlive construction.
     */
    private CameraLayoutsBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull ViewFlipper contentFlipper,
            @NonNull FragmentContainerView emailConfirmationContainer,
            @NonNull DescriptionItemBinding emptyState, @NonNull RetryTitleBinding errorState,
            @NonNull FrameLayoutBinding loadingState, @NonNull ListViewBinding normalState,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.contentFlipper = contentFlipper;
        this.emailConfirmationContainer = emailConfirmationContainer;
        this.emptyState = emptyState;
        this.errorState = errorState;
        this.normalState = normalState;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CameraLayoutsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false here keeps the inflater from attaching. When attachToParent is true, the
        // parent must be non-null because addView is called on it directly.
        View root = inflater.inflate(R.layout.fragment_camera_layouts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CameraLayoutsBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break leaves id on the first missing view. For
        // example, a layout lacking only error_state gets past empty_state and then reports
        // error_state.
        missingId: {
            id = R.id.app_bar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.content_flipper;
                ViewFlipper contentFlipper = (ViewFlipper) ViewBindings.findChildViewById(rootView, id);
                if (contentFlipper != null) {
                    id = R.id.email_confirmation_container;
                    FragmentContainerView emailConfirmationContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
                    if (emailConfirmationContainer != null) {
                        id = R.id.empty_state;
                        View emptyState = ViewBindings.findChildViewById(rootView, id);
                        if (emptyState != null) {
                            // The included layout's root is handed to its own binding's bind,
                            // which checks that layout's children. If one of them is missing, that
                            // call throws before this method reaches its own error path.
                            DescriptionItemBinding binding_emptyState = DescriptionItemBinding.bind(emptyState);
                            id = R.id.error_state;
                            View errorState = ViewBindings.findChildViewById(rootView, id);
                            if (errorState != null) {
                                RetryTitleBinding binding_errorState = RetryTitleBinding.bind(errorState);
                                id = R.id.loading_state;
                                View loadingState = ViewBindings.findChildViewById(rootView, id);
                                if (loadingState != null) {
                                    FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);
                                    id = R.id.normal_state;
                                    View normalState = ViewBindings.findChildViewById(rootView, id);
                                    if (normalState != null) {
                                        ListViewBinding binding_normalState = ListViewBinding.bind(normalState);
                                        id = R.id.toolbar;
                                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                                        if (toolbar != null) {
                                            // rootView must be a ConstraintLayout, or this cast
                                            // throws ClassCastException even though every child
                                            // was found.
                                            return new CameraLayoutsBinding((ConstraintLayout) rootView, appBar, contentFlipper, emailConfirmationContainer, binding_emptyState, binding_errorState, binding_loadingState, binding_normalState, toolbar);
                                        }
                                        break missingId;
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // getResourceName returns the full package:type/entry form of the ID, which the message
        // appends to name the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
