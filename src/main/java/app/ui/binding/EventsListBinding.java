/*
 * Binds a FrameLayout-rooted events screen made of a swipe-to-refresh layout, a RecyclerView of
 * events, an extended new-events button and a scroll-to-top button. Only bind is provided, so the
 * layout is inflated elsewhere and its root passed in. bind checks five required children in order
 * and builds the object only when all exist. Otherwise it throws a NullPointerException naming the
 * first absent ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class EventsListBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView eventsList;

    @NonNull
    public final ExtendedFloatingActionButton newEventsButton;

    @NonNull
    public final SwipeRefreshLayout refresher;

    @NonNull
    public final FloatingActionButton scrollToTopButton;

    /**
     * notificationsWrapper must exist for binding to succeed, but it is not exposed as a field.
     */
    private EventsListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView eventsList,
            @NonNull ExtendedFloatingActionButton newEventsButton,
            @NonNull LinearLayout notificationsWrapper, @NonNull SwipeRefreshLayout refresher,
            @NonNull FloatingActionButton scrollToTopButton) {
        this.rootView = rootView;
        this.eventsList = eventsList;
        this.newEventsButton = newEventsButton;
        this.refresher = refresher;
        this.scrollToTopButton = scrollToTopButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EventsListBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order is events_list, new_events_button, notifications_wrapper, refresher,
        // scroll_to_top_button. Because id is reassigned before each lookup, a layout missing both
        // refresher and scroll_to_top_button reports refresher.
        missingId: {
            id = R.id.events_list;
            RecyclerView eventsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (eventsList != null) {
                id = R.id.new_events_button;
                ExtendedFloatingActionButton newEventsButton = (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                if (newEventsButton != null) {
                    id = R.id.notifications_wrapper;
                    LinearLayout notificationsWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (notificationsWrapper != null) {
                        id = R.id.refresher;
                        SwipeRefreshLayout refresher = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
                        if (refresher != null) {
                            id = R.id.scroll_to_top_button;
                            FloatingActionButton scrollToTopButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                            if (scrollToTopButton != null) {
                                // Casting rootView to FrameLayout means a root of any other type
                                // throws ClassCastException instead of the missing-view error.
                                return new EventsListBinding((FrameLayout) rootView, eventsList, newEventsButton, notificationsWrapper, refresher, scrollToTopButton);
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
        // Reached only through a break, with id left on the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
