/*
 * Gives typed access to the fragment_groups screen. It has a ViewFlipper for content, three
 * included state layouts (empty group, empty, and error), a groups RecyclerView, an expandable
 * list of ungrouped cameras, a swipe refresher, and a promo fragment container. inflate builds the
 * tree and hands it to bind. bind requires ten children in a fixed order, wraps each included
 * layout in its own binding class, and throws an exception naming the first ID it cannot find.
 * Some checked views, such as the loading state and the notifications wrapper, are required but
 * not kept on the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class GroupsFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final MoveBackButtonBinding emptyGroupState;

  @NonNull
  public final ConnectButtonBinding emptyState;

  @NonNull
  public final RetryTitleBinding errorState;

  @NonNull
  public final RecyclerView groupsList;

  @NonNull
  public final FragmentContainerView promoContainer;

  @NonNull
  public final SwipeRefreshLayout refresher;

  @NonNull
  public final ExpandableListView ungroupedCamerasList;

  /**
   * Takes everything bind found, but does not store the loading-state binding or the notifications
   * wrapper. Those two only have to exist for construction to succeed.
   */
  private GroupsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewFlipper contentFlipper, @NonNull MoveBackButtonBinding emptyGroupState,
      @NonNull ConnectButtonBinding emptyState, @NonNull RetryTitleBinding errorState,
      @NonNull RecyclerView groupsList, @NonNull FrameLayoutBinding loadingState,
      @NonNull FrameLayout notificationsWrapper, @NonNull FragmentContainerView promoContainer,
      @NonNull SwipeRefreshLayout refresher, @NonNull ExpandableListView ungroupedCamerasList) {
    this.rootView = rootView;
    this.contentFlipper = contentFlipper;
    this.emptyGroupState = emptyGroupState;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.groupsList = groupsList;
    this.promoContainer = promoContainer;
    this.refresher = refresher;
    this.ungroupedCamerasList = ungroupedCamerasList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The explicit addView below runs only when
    // attachToParent is true, and it needs a non-null parent then.
    View root = inflater.inflate(R.layout.fragment_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupsFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // Breaking out of this labeled block leaves id set to the ID that failed, so the single error
    // path after the block can name it.
    missingId: {
      id = R.id.content_flipper;
      ViewFlipper contentFlipper = (ViewFlipper) ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      id = R.id.empty_group_state;
      // Included layouts are found as plain Views, so only their presence is checked here, not
      // their type.
      View emptyGroupState = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroupState == null) {
        break missingId;
      }
      // The found view is handed to MoveBackButtonBinding.bind, so emptyGroupState exposes that
      // included layout's own views.
      MoveBackButtonBinding binding_emptyGroupState = MoveBackButtonBinding.bind(emptyGroupState);

      id = R.id.empty_state;
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The root-level empty state is wrapped as a ConnectButtonBinding, which is separate from
      // the empty-group state above.
      ConnectButtonBinding binding_emptyState = ConnectButtonBinding.bind(emptyState);

      id = R.id.error_state;
      View errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }
      // The error-state include is wrapped as a RetryTitleBinding.
      RetryTitleBinding binding_errorState = RetryTitleBinding.bind(errorState);

      id = R.id.groups_list;
      RecyclerView groupsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (groupsList == null) {
        break missingId;
      }

      id = R.id.loading_state;
      View loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }
      // The loading-state include is wrapped too, but it is passed only to the constructor, which
      // does not store it.
      FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);

      id = R.id.notifications_wrapper;
      // The notifications wrapper is required, yet it is not exposed as a field.
      FrameLayout notificationsWrapper = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationsWrapper == null) {
        break missingId;
      }

      id = R.id.promo_container;
      FragmentContainerView promoContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (promoContainer == null) {
        break missingId;
      }

      id = R.id.refresher;
      SwipeRefreshLayout refresher = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refresher == null) {
        break missingId;
      }

      id = R.id.ungrouped_cameras_list;
      ExpandableListView ungroupedCamerasList =
          (ExpandableListView) ViewBindings.findChildViewById(rootView, id);
      if (ungroupedCamerasList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with a different root type fails here
      // with a ClassCastException.
      return new GroupsFragmentBinding((ConstraintLayout) rootView, contentFlipper,
          binding_emptyGroupState, binding_emptyState, binding_errorState, groupsList,
          binding_loadingState, notificationsWrapper, promoContainer, refresher,
          ungroupedCamerasList);
    }
    // For example, a layout without ungrouped_cameras_list, but with everything before it, fails
    // with "Missing required view with ID: <package>:id/ungrouped_cameras_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
