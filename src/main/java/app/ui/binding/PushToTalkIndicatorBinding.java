/*
 * Holds the root, the background view and the progress bar of the push-to-talk indicator. inflate
 * attaches the merge layout's children straight into the parent, so the parent becomes the root
 * and bind finds both views under it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

/** View binding of R.layout.push_to_talk_indicator, a merge layout inflated into its parent. */
public final class PushToTalkIndicatorBinding {

  /**
   * After inflate this is the parent that was passed in, not a view of the indicator's own.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View background;

  @NonNull
  public final ProgressBar progress;

  private PushToTalkIndicatorBinding(@NonNull View rootView, @NonNull View background,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.background = background;
    this.progress = progress;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PushToTalkIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout can only be inflated with attachToRoot true, which this two-argument call
    // does for a non-null parent.
    inflater.inflate(R.layout.push_to_talk_indicator, parent);
    return bind(parent);
  }

  @NonNull
  public static PushToTalkIndicatorBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits at the first view it cannot find, with id still holding that view's
    // id for the message below.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new PushToTalkIndicatorBinding(rootView, background, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException with the missing view's resource name, so a layout that lacks
    // either view fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
