/*
 * Resolves the views of the fragment_root_cameras layout. Its ConstraintLayout root holds an app
 * bar with a toolbar, a fragment container, an email-confirmation fragment container, and a
 * MotionLayout wrapping a disclaimer text. inflate creates the tree without attaching, adds it to
 * the parent on request and calls bind. bind requires all six ids to be present and throws with
 * the resource name of the first absent one. Callers then use the toolbar, email-confirmation
 * container and disclaimer container fields, plus the root via getRootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentRootCamerasBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView emailConfirmationContainer;

  @NonNull
  public final MotionLayout pilotDisclaimerContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentRootCamerasBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FragmentContainerView container,
      @NonNull FragmentContainerView emailConfirmationContainer,
      @NonNull TextView pilotDisclaimer, @NonNull MotionLayout pilotDisclaimerContainer,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.emailConfirmationContainer = emailConfirmationContainer;
    this.pilotDisclaimerContainer = pilotDisclaimerContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FragmentRootCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout parameters; the single addView below does
    // the attach, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_root_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRootCamerasBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The search order is app bar, container, email container, disclaimer, disclaimer container,
      // toolbar. If both the disclaimer and the toolbar are missing, the exception names the
      // disclaimer because it is checked first.
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.container;
      FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.email_confirmation_container;
      FragmentContainerView emailConfirmationContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailConfirmationContainer == null) {
        break missingId;
      }

      id = R.id.pilot_disclaimer;
      TextView pilotDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (pilotDisclaimer == null) {
        break missingId;
      }

      id = R.id.pilot_disclaimer_container;
      MotionLayout pilotDisclaimerContainer = ViewBindings.findChildViewById(rootView, id);
      if (pilotDisclaimerContainer == null) {
        break missingId;
      }

      // The toolbar is searched from rootView rather than from appBar, so it is found wherever it
      // sits below the root.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentRootCamerasBinding((ConstraintLayout) rootView, appBar, container,
          emailConfirmationContainer, pilotDisclaimer, pilotDisclaimerContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
