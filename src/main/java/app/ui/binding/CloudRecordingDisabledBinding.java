package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

/**
 * Holds the views of the cloud_recording_disabled layout, looked up once in bind so callers reach
 * them as fields.
 */
public final class CloudRecordingDisabledBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView enableButton;

  @NonNull
  public final TextView title;

  private CloudRecordingDisabledBinding(@NonNull FrameLayout rootView,
      @NonNull TextView description, @NonNull TextView enableButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.enableButton = enableButton;
    this.title = title;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudRecordingDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root still gets layout params from parent, then adds it
    // only when asked; bind runs on the same root either way.
    View root = inflater.inflate(R.layout.cloud_recording_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudRecordingDisabledBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.enableButton;
      TextView enableButton = ViewBindings.findChildViewById(rootView, id);
      if (enableButton == null) {
        break missingId;
      }

      // This id is taken from the com.facebook.stetho R class, so the layout's title view must
      // carry that id or bind throws.
      id = com.facebook.stetho.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException here
      // instead of the missing-view error.
      return new CloudRecordingDisabledBinding((FrameLayout) rootView, description, enableButton,
          title);
    }
    // id still holds the last id tried, so the message names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
