/*
 * Binds the camera_groups_expander layout, a ConstraintLayout root holding an arrow image and a
 * text label. inflate builds the view tree and passes it to bind, which looks up both children by
 * id and throws if either is absent, so every field of a built binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class CameraGroupsExpanderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrowImage;

  @NonNull
  public final TextView label;

  private CameraGroupsExpanderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arrowImage, @NonNull TextView label) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.label = label;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CameraGroupsExpanderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_groups_expander, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraGroupsExpanderBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just searched, so
    // the throw below names the first missing view; for example, with the arrow present but
    // R.id.textView absent, the message names textView.
    missingId: {
      id = R.id.arrowImage;
      AppCompatImageView arrowImage = ViewBindings.findChildViewById(rootView, R.id.arrowImage);
      if (arrowImage == null) {
        break missingId;
      }

      id = R.id.textView;
      // The layout id textView is exposed as the field label.
      TextView label = ViewBindings.findChildViewById(rootView, R.id.textView);
      if (label == null) {
        break missingId;
      }

      return new CameraGroupsExpanderBinding((ConstraintLayout) rootView, arrowImage, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
