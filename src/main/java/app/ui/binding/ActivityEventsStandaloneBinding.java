/*
 * Wraps the events screen layout so callers reach its toolbar without repeated view lookups.
 * Either inflate overload creates the view tree and hands it to bind. bind checks that the
 * fragment container and the toolbar are both present before it builds the object. Callers that
 * already hold an inflated root call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBindings;

public final class ActivityEventsStandaloneBinding {
    private final ConstraintLayout rootView;

    public final MaterialToolbar toolbar;

    private ActivityEventsStandaloneBinding(ConstraintLayout rootView,
            FragmentContainerView fragmentContainer, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityEventsStandaloneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityEventsStandaloneBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The tree is inflated unattached, and the caller's attach choice is applied by addView
        // below. Passing attachToParent as true with a null parent throws, which is why the
        // one-argument overload passes null with false.
        View root = inflater.inflate(R.layout.activity_events_standalone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityEventsStandaloneBinding bind(View rootView) {
        // id tracks the view being looked up, so the exception names the first missing one. For
        // example, a layout without the container reports fragment_container, and the toolbar is
        // never searched.
        int id = R.id.fragment_container;
        FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.fragment_container);
        if (fragmentContainer != null) {
            id = R.id.toolbar;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                // The root cast requires the layout's top element to be a ConstraintLayout; any
                // other type fails with a ClassCastException.
                return new ActivityEventsStandaloneBinding((ConstraintLayout) rootView, fragmentContainer, toolbar);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
