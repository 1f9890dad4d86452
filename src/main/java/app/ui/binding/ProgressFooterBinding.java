/*
 * Gives typed access to the progress_footer layout. Its FrameLayout root holds a progress view, an
 * error text, a retry text, and a label layout. inflate builds the tree and hands it to bind. bind
 * requires all four children and returns a binding that exposes the root, the error text, the
 * label layout, and the progress view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.ProgressView;

import androidx.viewbinding.ViewBindings;

public final class ProgressFooterBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout labelLayout;

  @NonNull
  public final ProgressView progressView;

  /**
   * Receives the retry text and a second reference to the root, but stores neither. Callers reach
   * the retry view only through the layout, not through this binding.
   */
  private ProgressFooterBinding(@NonNull FrameLayout rootView, @NonNull TextView errorText,
      @NonNull TextView footerRetry, @NonNull LinearLayout labelLayout,
      @NonNull ProgressView progressView, @NonNull FrameLayout viewRoot) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.labelLayout = labelLayout;
    this.progressView = progressView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. It is attached below only when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressFooterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // A failed lookup breaks out of the labeled block with id set to that ID, so the error names
    // the exact view.
    missingId: {
      id = R.id.error_text;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The retry text is required even though the binding does not expose it.
      id = R.id.footer_retry;
      TextView footerRetry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerRetry == null) {
        break missingId;
      }

      id = R.id.label_layout;
      LinearLayout labelLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (labelLayout == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressView progressView = (ProgressView) ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // viewRoot is the root itself, taken by casting, because ViewBindings.findChildViewById
      // searches only below rootView and cannot return the root.
      FrameLayout viewRoot = (FrameLayout) rootView;

      return new ProgressFooterBinding((FrameLayout) rootView, errorText, footerRetry, labelLayout,
          progressView, viewRoot);
    }
    // For example, if the label layout is missing, the message is "Missing required view with ID:
    // <package>:id/label_layout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
