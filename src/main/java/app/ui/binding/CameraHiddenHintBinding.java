/*
 * Gives typed access to the camera_hidden_hint layout, whose LinearLayout root holds an eye image
 * and a hint text. bind checks that both children exist, and inflate builds the tree and goes
 * through bind. Only the root and the hint text are kept for callers, but a layout without the eye
 * image is still rejected.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class CameraHiddenHintBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hiddenCamerasHintText;

  /**
   * Receives all three views that bind resolved, and stores only the root and the hint text view.
   */
  private CameraHiddenHintBinding(@NonNull LinearLayout rootView, @NonNull ImageView eyeImage,
      @NonNull LinearLayout hiddenCamerasHint, @NonNull TextView hiddenCamerasHintText) {
    this.rootView = rootView;
    this.hiddenCamerasHintText = hiddenCamerasHintText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraHiddenHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params but is not attached here. Attaching happens below only
    // when requested, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.camera_hidden_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraHiddenHintBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    missingId: {
      // The eye image is required: if it is missing, the binding fails even though no field
      // exposes it afterwards.
      id = R.id.eyeImage;
      ImageView eyeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (eyeImage == null) {
        break missingId;
      }

      // The hint container is the root view itself. It is taken by casting rather than looked up,
      // because ViewBindings.findChildViewById searches only below rootView and would never match
      // the root's own ID.
      LinearLayout hiddenCamerasHint = (LinearLayout) rootView;

      id = R.id.hidden_cameras_hint_text;
      TextView hiddenCamerasHintText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hiddenCamerasHintText == null) {
        break missingId;
      }

      return new CameraHiddenHintBinding((LinearLayout) rootView, eyeImage, hiddenCamerasHint,
          hiddenCamerasHintText);
    }
    // getResourceName gives the full "package:id/name" form, so the message names the exact child
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
