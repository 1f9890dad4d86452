/*
 * Binds the events filter screen: a LinearLayout root holding a toolbar and a ViewFlipper whose
 * loading and normal children are bound through their own binding classes. inflate builds the view
 * tree and passes it to bind. bind finds each required view in order and builds the nested child
 * bindings, so a missing view at either level stops it with a NullPointerException. Only the
 * flipper, the toolbar and the normal-state binding stay available afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class EventsFilterBinding {

  private final LinearLayout rootView;

  public final ViewFlipper contentFlipper;

  public final NormalStateBinding normalState;

  public final MaterialToolbar toolbar;

  /**
   * The loading-state binding is built so that its own required views get checked; the constructor
   * then drops it.
   */
  private EventsFilterBinding(LinearLayout rootView, ViewFlipper contentFlipper,
      FrameLayoutBinding loadingState, NormalStateBinding normalState,
      MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.contentFlipper = contentFlipper;
    this.normalState = normalState;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static EventsFilterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false and then adding the view by hand still lets parent supply
    // the layout params. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.events_filter_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EventsFilterBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.content_flipper;
      ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      id = R.id.loading_state;
      View loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }
      // Any exception from FrameLayoutBinding.bind leaves this method before the toolbar is looked
      // up.
      FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);

      id = R.id.normal_state;
      View normalState = ViewBindings.findChildViewById(rootView, id);
      if (normalState == null) {
        break missingId;
      }
      // If normal_state lacks one of its own children, NormalStateBinding.bind throws with that
      // child's id, not with normal_state's id.
      NormalStateBinding binding_normalState = NormalStateBinding.bind(normalState);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new EventsFilterBinding((LinearLayout) rootView, contentFlipper,
          binding_loadingState, binding_normalState, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
