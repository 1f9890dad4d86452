/*
 * Gives typed access to the cameras screen. The root ConstraintLayout holds a swipe refresher, a
 * ViewFlipper, a promo fragment container, a notifications wrapper and five state views, and each
 * state view is wrapped in its own nested binding. bind looks the children up in a fixed order and
 * calls each nested bind as soon as its view is found. The first missing view ends the labelled
 * block, and a NullPointerException naming its id is thrown. If a nested bind throws, the lookups
 * after it never run.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class CamerasFragmentBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ViewFlipper contentFlipper;

  @NonNull
  public final ConnectButtonBinding emptyState;

  @NonNull
  public final RetryTitleBinding errorState;

  @NonNull
  public final TitleBinding noResultsState;

  @NonNull
  public final ChooseCameraBinding normalState;

  @NonNull
  public final FragmentContainerView promoContainer;

  @NonNull
  public final SwipeRefreshLayout refresher;

  private CamerasFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewFlipper contentFlipper, @NonNull ConnectButtonBinding emptyState,
      @NonNull RetryTitleBinding errorState, @NonNull FrameLayoutBinding loadingState,
      @NonNull TitleBinding noResultsState, @NonNull ChooseCameraBinding normalState,
      @NonNull FrameLayout notificationsWrapper,
      @NonNull FragmentContainerView promoContainer,
      @NonNull SwipeRefreshLayout refresher) {
    this.root = rootView;
    this.contentFlipper = contentFlipper;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.noResultsState = noResultsState;
    this.normalState = normalState;
    this.promoContainer = promoContainer;
    this.refresher = refresher;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CamerasFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root; attaching happens
    // explicitly below.
    View root = inflater.inflate(R.layout.fragment_cameras, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true throws NullPointerException here,
      // despite the @Nullable annotation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamerasFragmentBinding bind(@NonNull View rootView) {
    // id keeps the id of the latest lookup so that the error path can name whichever view was
    // missing.
    int id;
    missingId: {
      id = R.id.content_flipper;
      ViewFlipper contentFlipper = ViewBindings.findChildViewById(rootView, id);
      if (contentFlipper == null) {
        break missingId;
      }

      id = R.id.empty_state;
      // The state view is fetched as a plain View because its concrete type is checked by the
      // nested binding's bind, not here.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The nested binding is built right away, so a fault inside the empty-state layout surfaces
      // before error_state is looked up.
      ConnectButtonBinding binding_emptyState = ConnectButtonBinding.bind(emptyState);

      id = R.id.error_state;
      View errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }
      RetryTitleBinding binding_errorState = RetryTitleBinding.bind(errorState);

      id = R.id.loading_state;
      View loadingState = ViewBindings.findChildViewById(rootView, id);
      if (loadingState == null) {
        break missingId;
      }
      // The loading state's binding is passed to the constructor along with the other four, so its
      // lookups still have to succeed for bind to return.
      FrameLayoutBinding binding_loadingState = FrameLayoutBinding.bind(loadingState);

      id = R.id.no_results_state;
      View noResultsState = ViewBindings.findChildViewById(rootView, id);
      if (noResultsState == null) {
        break missingId;
      }
      TitleBinding binding_noResultsState = TitleBinding.bind(noResultsState);

      id = R.id.normal_state;
      View normalState = ViewBindings.findChildViewById(rootView, id);
      if (normalState == null) {
        break missingId;
      }
      ChooseCameraBinding binding_normalState = ChooseCameraBinding.bind(normalState);

      id = R.id.notifications_wrapper;
      // notifications_wrapper must be present even though the constructor gives it no public
      // field.
      FrameLayout notificationsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (notificationsWrapper == null) {
        break missingId;
      }

      id = R.id.promo_container;
      FragmentContainerView promoContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoContainer == null) {
        break missingId;
      }

      id = R.id.refresher;
      SwipeRefreshLayout refresher = ViewBindings.findChildViewById(rootView, id);
      if (refresher == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup has succeeded, so a root of
      // the wrong type fails with ClassCastException at this point.
      return new CamerasFragmentBinding((ConstraintLayout) rootView, contentFlipper,
          binding_emptyState, binding_errorState, binding_loadingState, binding_noResultsState,
          binding_normalState, notificationsWrapper, promoContainer, refresher);
    }
    // The numeric id is converted to its resource name. For example, a missing refresher produces
    // a message that ends with the refresher entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
