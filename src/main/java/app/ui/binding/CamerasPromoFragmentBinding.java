/*
 * Gives typed access to the views of the cameras_promo_fragment layout: a no-connection message, a
 * progress overlay, a retry control and a web view, all under a ConstraintLayout root. inflate
 * creates the tree and passes its root to bind, which resolves the four children in order and
 * either builds the binding or throws for the first that is missing.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;

public final class CamerasPromoFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView noInternetTextView;

  @NonNull
  public final FrameLayout progressBar;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final WebView webView;

  private CamerasPromoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView noInternetTextView, @NonNull FrameLayout progressBar,
      @NonNull TextView retryButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.noInternetTextView = noInternetTextView;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamerasPromoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new root, not parent; when attachToParent is
    // set, addView attaches it afterwards and bind still receives the inflated view.
    View root = inflater.inflate(R.layout.cameras_promo_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamerasPromoFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Any null lookup breaks out with id still set to that view's id; e.g. if only webView is
    // absent, the three earlier checks pass and the message names webView.
    missingId: {
      id = R.id.noInternetTextView;
      TextView noInternetTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noInternetTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retryButton;
      TextView retryButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new CamerasPromoFragmentBinding((ConstraintLayout) rootView, noInternetTextView,
          progressBar, retryButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
