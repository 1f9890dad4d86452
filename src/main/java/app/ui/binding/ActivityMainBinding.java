/*
 * Wraps the main screen layout and exposes its bottom navigation bar. Both inflate overloads build
 * the tree and pass it to bind. bind requires both the bottom navigation and the container views
 * before it constructs the object. A caller that already holds an inflated root can call bind
 * directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.extcam.cameraviewer.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {

    private final ConstraintLayout rootView;

    public final BottomNavigationView bottomNavigation;

    private ActivityMainBinding(ConstraintLayout rootView,
            BottomNavigationView bottomNavigation,
            FragmentContainerView container) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The tree is inflated unattached and then added by addView when attachToParent is set.
        // That path needs a non-null parent, so the one-argument overload passes false.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Lookups run in the order bottom_navigation, then container, and id holds the one being
        // searched. The message therefore names the first missing view.
        int id = R.id.bottom_navigation;
        BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, R.id.bottom_navigation);
        if (bottomNavigation != null) {
            id = R.id.container;
            FragmentContainerView container = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.container);
            if (container != null) {
                // Throws a ClassCastException if the layout's root is not a ConstraintLayout.
                return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigation, container);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
