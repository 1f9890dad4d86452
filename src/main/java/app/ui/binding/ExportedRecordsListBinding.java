/*
 * Gives typed access to the fragment_exported_records_list screen: toolbar, app bar, a list inside
 * a swipe-to-refresh container, a fullscreen progress view, and three included sub-layouts for the
 * empty, error and notification states. inflate builds the tree and hands it to bind. bind checks
 * each required child in a fixed order and wraps each included sub-layout in that layout's own
 * binding class. The first missing ID ends the process with an exception, so a returned binding
 * has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zentarix.client.simpleui.views.ProgressView;

import androidx.viewbinding.ViewBindings;

public final class ExportedRecordsListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EmptyStateBinding emptyState;

  @NonNull
  public final RetryButtonBinding errorState;

  @NonNull
  public final LinkTextBinding notificationBar;

  @NonNull
  public final ProgressView fullscreenProgress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeToRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The app bar is required by bind but is not kept. The view passed as progressStateFullscreen is
   * exposed as fullscreenProgress, and the one passed as recycler is exposed as recyclerView.
   */
  private ExportedRecordsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull EmptyStateBinding emptyState,
      @NonNull RetryButtonBinding errorState, @NonNull LinkTextBinding notificationBar,
      @NonNull ProgressView progressStateFullscreen, @NonNull RecyclerView recycler,
      @NonNull SwipeRefreshLayout swipeToRefresh, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.errorState = errorState;
    this.notificationBar = notificationBar;
    this.fullscreenProgress = progressStateFullscreen;
    this.recyclerView = recycler;
    this.swipeToRefresh = swipeToRefresh;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportedRecordsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params. Adding the view to the parent is a separate
    // step, taken only when attachToParent is true, and it then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_exported_records_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportedRecordsListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // The labeled block works as a shared failure exit: each failed lookup breaks out with id set
    // to the ID it was checking.
    missingId: {
      // The lookup order decides which ID the error reports. If both the app bar and the toolbar
      // are missing, only the app bar is named.
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.empty_state;
      // The included layout is found as a plain View with no cast, and only its presence is
      // checked before it is wrapped.
      View emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      // The sub-layout's view is handed to EmptyStateBinding.bind, which gives callers typed
      // access to the included layout's own children through emptyState.
      EmptyStateBinding binding_emptyState = EmptyStateBinding.bind(emptyState);

      id = R.id.error_state;
      View errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }
      // The error-state include is wrapped the same way, as a RetryButtonBinding.
      RetryButtonBinding binding_errorState = RetryButtonBinding.bind(errorState);

      id = R.id.notification_bar;
      View notificationBar = ViewBindings.findChildViewById(rootView, id);
      if (notificationBar == null) {
        break missingId;
      }
      // The notification bar include is wrapped as a LinkTextBinding.
      LinkTextBinding binding_notificationBar = LinkTextBinding.bind(notificationBar);

      id = R.id.progress_state_fullscreen;
      ProgressView progressStateFullscreen =
          (ProgressView) ViewBindings.findChildViewById(rootView, id);
      if (progressStateFullscreen == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.swipe_to_refresh;
      SwipeRefreshLayout swipeToRefresh =
          (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeToRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type fails with a
      // ClassCastException instead of the missing-ID message.
      return new ExportedRecordsListBinding((ConstraintLayout) rootView, appBar,
          binding_emptyState, binding_errorState, binding_notificationBar,
          progressStateFullscreen, recycler, swipeToRefresh, toolbar);
    }
    // For example, a missing toolbar gives "Missing required view with ID: <package>:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
