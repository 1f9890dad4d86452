package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds the retry button and title text under a ConstraintLayout root, and throws with the id of
 * the first view that is missing.
 */
public final class RetryTitleBinding {
  public final Button retryButton;

  public final TextView title;

  private RetryTitleBinding(ConstraintLayout rootView, Button button, TextView textView) {
    this.retryButton = button;
    this.title = textView;
  }

  /**
   * The title id comes from another package's R class, not the app's. viewIds holds whichever
   * lookup failed, so the error message names that id.
   */
  public static RetryTitleBinding bind(View view) {
    int viewIds = R.id.retry_button;
    Button retryButton = (Button) ViewBindings.findChildViewById(view, viewIds);
    if (retryButton != null) {
      viewIds = com.facebook.stetho.R.id.title;
      TextView textView = (TextView) ViewBindings.findChildViewById(view, viewIds);
      if (textView != null) {
        return new RetryTitleBinding((ConstraintLayout) view, retryButton, textView);
      }
    }
    String resourceName = view.getResources().getResourceName(viewIds);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
