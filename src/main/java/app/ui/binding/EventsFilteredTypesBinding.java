/*
 * Binds the filtered event types screen: a ConstraintLayout with a toolbar, a SimpleUiList inside
 * a NestedScrollView, and a search button. inflate creates the tree from its layout and hands it
 * to bind. bind requires all four views and exposes the list, the button and the toolbar. The
 * scroll wrapper is checked but not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.simpleui.SimpleUiList;

public final class EventsFilteredTypesBinding {

  private final ConstraintLayout rootView;

  public final SimpleUiList eventsList;

  public final Button searchEventBtn;

  public final MaterialToolbar toolbar;

  /**
   * The view found under R.id.list arrives as list and is stored as eventsList;
   * eventsScrollWrapper must exist but is not kept.
   */
  private EventsFilteredTypesBinding(ConstraintLayout rootView,
      NestedScrollView eventsScrollWrapper, SimpleUiList list,
      Button searchEventBtn, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.eventsList = list;
    this.searchEventBtn = searchEventBtn;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EventsFilteredTypesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed to inflate only for layout params; any attaching happens below, so bind
    // gets the same view either way.
    View root = inflater.inflate(R.layout.events_filtered_types, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EventsFilteredTypesBinding bind(View rootView) {
    int id;
    // The lookups stop at the first null, and id then holds that view's id, which supplies the
    // resource name in the error message.
    missingId: {
      id = R.id.events_scroll_wrapper;
      NestedScrollView eventsScrollWrapper = ViewBindings.findChildViewById(rootView, id);
      if (eventsScrollWrapper == null) {
        break missingId;
      }

      id = R.id.list;
      SimpleUiList list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.search_event_btn;
      Button searchEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchEventBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This line runs only when all four lookups returned views.
      return new EventsFilteredTypesBinding((ConstraintLayout) rootView, eventsScrollWrapper, list,
          searchEventBtn, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
