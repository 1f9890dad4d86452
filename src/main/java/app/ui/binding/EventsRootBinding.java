/*
 * Binds the events screen layout, whose root is a CoordinatorLayout, to typed fields for the app
 * bar, tabs, pager and toolbar. It also holds a nested DndMessageBinding built from the dnd_banner
 * view. inflate builds the hierarchy from fragment_root_events and hands it to bind, and bind can
 * also be called on a hierarchy inflated elsewhere. Lookups run in a fixed order, and the first
 * missing ID stops the chain with a NullPointerException that names it.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

public final class EventsRootBinding {
    private final CoordinatorLayout rootView;

    public final AppBarLayout appBar;

    /**
     * A nested binding rather than a view. It is created by DndMessageBinding.bind on the
     * dnd_banner view, so the banner's own requirements are applied during this bind.
     */
    public final DndMessageBinding dndBanner;

    public final TabLayout eventTabs;

    public final ViewPager2 eventsGroupPager;

    public final MaterialToolbar toolbar;

    /**
     * rootView2 is the same object as rootView, cast a second time; it is accepted but not stored.
     */
    private EventsRootBinding(
            CoordinatorLayout rootView,
            AppBarLayout appBar,
            DndMessageBinding dndBanner,
            TabLayout eventTabs,
            ViewPager2 eventsGroupPager,
            CoordinatorLayout rootView2,
            MaterialToolbar toolbar
    ) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.dndBanner = dndBanner;
        this.eventTabs = eventTabs;
        this.eventsGroupPager = eventsGroupPager;
        this.toolbar = toolbar;
    }

    @androidx.annotation.NonNull
    public static EventsRootBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.app_bar;
            AppBarLayout appBar = (AppBarLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (appBar != null) {
                id = R.id.dnd_banner;
                View dndBanner = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (dndBanner != null) {
                    // The banner is bound as soon as it is found, before event_tabs is looked up,
                    // so whatever DndMessageBinding.bind does with a malformed banner happens at
                    // this point in the chain.
                    DndMessageBinding binding = DndMessageBinding.bind(dndBanner);
                    id = R.id.event_tabs;
                    TabLayout eventTabs = (TabLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (eventTabs != null) {
                        id = R.id.events_group_pager;
                        ViewPager2 eventsGroupPager = (ViewPager2) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (eventsGroupPager != null) {
                            CoordinatorLayout rootView2 = (CoordinatorLayout) rootView;
                            id = R.id.toolbar;
                            MaterialToolbar toolbar = (MaterialToolbar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (toolbar != null) {
                                return new EventsRootBinding((CoordinatorLayout) rootView, appBar, binding, eventTabs, eventsGroupPager, rootView2, toolbar);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // id holds the ID that failed. For example, with app_bar and dnd_banner present but
        // event_tabs absent, id was last set to event_tabs and the message names it.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    /**
     * Inflates the layout and binds it to a new instance of {@link EventsRootBinding} for
     * the inflated hierarchy. The new hierarchy is optionally attached to the {@code parent}.
     */
    @androidx.annotation.NonNull
    public static EventsRootBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflating with parent but with attach false lets parent supply layout params while
        // returning the inflated root. The view is added by hand below when attachToRoot is true,
        // which then requires a non-null parent.
        View rootView = inflater.inflate(R.layout.fragment_root_events, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        return EventsRootBinding.bind(rootView);
    }

    @androidx.annotation.NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
