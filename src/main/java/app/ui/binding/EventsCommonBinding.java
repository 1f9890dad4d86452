/*
 * Binds fragment_events_common, whose root ViewFlipper holds empty, error, filter-no-result,
 * loading and normal child layouts. bind finds each child container by id and wraps it in that
 * child layout's own binding, so the nested binds run before this binding exists and any missing
 * container raises an exception. The root and the flipper field are the same view object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class EventsCommonBinding {
  @NonNull
  private final ViewFlipper rootView;

  /**
   * Same object as rootView; bind passes the root for both.
   */
  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final DescriptionItemBinding emptyState;

  @NonNull
  public final RetryTitleBinding errorState;

  @NonNull
  public final ChangeFilterItemBinding filterNoResult;

  @NonNull
  public final EventsListBinding normalState;

  private EventsCommonBinding(@NonNull ViewFlipper rootView,
      @NonNull ViewFlipper contentFlipper, @NonNull DescriptionItemBinding emptyState,
      @NonNull RetryTitleBinding errorState, @NonNull ChangeFilterItemBinding filterNoResult,
      @NonNull FrameLayoutBinding loadingState, @NonNull EventsListBinding normalState) {
    this.rootView = rootView;
    this.contentFlipper = contentFlipper;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.filterNoResult = filterNoResult;
    this.normalState = normalState;
  }

  /**
   * Returns the ViewFlipper root; this class names it getRoot where several sibling bindings use
   * getRootView.
   */
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }

  @NonNull
  public static EventsCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_events_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventsCommonBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The root itself is the flipper, so it is cast rather than looked up; a root that is not a
      // ViewFlipper throws ClassCastException here before any child is checked.
      ViewFlipper contentFlipper = (ViewFlipper) rootView;

      id = R.id.empty_state;
      View emptyState = ViewBindings.findChildViewById(rootView, R.id.empty_state);
      if (emptyState == null) {
        break missingId;
      }
      // Each nested bind runs right after its container is found, so it executes before the later
      // containers are searched.
      DescriptionItemBinding binding_emptyState = DescriptionItemBinding.bind(emptyState);

      id = R.id.error_state;
      View errorState = ViewBindings.findChildViewById(rootView, R.id.error_state);
      if (errorState == null) {
        break missingId;
      }
      RetryTitleBinding binding_errorState = RetryTitleBinding.bind(errorState);

      id = R.id.filter_no_result;
      View filterNoResult = ViewBindings.findChildViewById(rootView, R.id.filter_no_result);
      if (filterNoResult == null) {
        break missingId;
      }
      ChangeFilterItemBinding binding_filterNoResult = ChangeFilterItemBinding.bind(filterNoResult);

      id = R.id.loading_state;
      View loadingState = ViewBindings.findChildViewById(rootView, R.id.loading_state);
      if (loadingState == null) {
        break missingId;
      }
      FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);

      id = R.id.normal_state;
      View normalState = ViewBindings.findChildViewById(rootView, R.id.normal_state);
      if (normalState == null) {
        break missingId;
      }
      EventsListBinding binding_normalState = EventsListBinding.bind(normalState);

      // contentFlipper fills both the rootView and contentFlipper slots of the constructor.
      return new EventsCommonBinding(contentFlipper, contentFlipper, binding_emptyState,
          binding_errorState, binding_filterNoResult, binding_loadingState, binding_normalState);
    }
    // getResourceName returns the full name in package:type/entry form, so the message identifies
    // which container id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
