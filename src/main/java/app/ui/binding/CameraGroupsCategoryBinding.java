/*
 * Wraps an inflated camera_groups_category layout whose root is a FrameLayout and exposes only
 * that root; inflate creates the view and hands it to bind, which checks it and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.extcam.cameraviewer.R;

public final class CameraGroupsCategoryBinding {
  @NonNull
  private final FrameLayout rootView;

  private CameraGroupsCategoryBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CameraGroupsCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params; the view is added by
    // hand below only when attachToParent is true.
    View root = inflater.inflate(R.layout.camera_groups_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraGroupsCategoryBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CameraGroupsCategoryBinding((FrameLayout) rootView);
  }
}
