/*
 * Binds one row of a cloud-selection list and exposes its identifier, name and URL texts and a
 * divider view. inflate creates the row and passes it to bind, which finds the four children in
 * order and casts the root to LinearLayout before constructing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class SelectCloudAdapterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cloudId;

  @NonNull
  public final TextView cloudName;

  @NonNull
  public final TextView cloudUrl;

  /**
   * Typed as a plain View, so a view of any class under divider_view satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  private SelectCloudAdapterBinding(@NonNull LinearLayout rootView, @NonNull TextView cloudId,
      @NonNull TextView cloudName, @NonNull TextView cloudUrl, @NonNull View dividerView) {
    this.rootView = rootView;
    this.cloudId = cloudId;
    this.cloudName = cloudName;
    this.cloudUrl = cloudUrl;
    this.dividerView = dividerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectCloudAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the row root; a supplied parent still sets the
    // row's layout params.
    View root = inflater.inflate(R.layout.select_cloud_adapter, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectCloudAdapterBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      id = R.id.cloud_id;
      TextView cloudId = ViewBindings.findChildViewById(rootView, id);
      if (cloudId == null) {
        break missingId;
      }

      id = R.id.cloud_name;
      TextView cloudName = ViewBindings.findChildViewById(rootView, id);
      if (cloudName == null) {
        break missingId;
      }

      id = R.id.cloud_url;
      TextView cloudUrl = ViewBindings.findChildViewById(rootView, id);
      if (cloudUrl == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the row root is not a LinearLayout.
      return new SelectCloudAdapterBinding((LinearLayout) rootView, cloudId, cloudName, cloudUrl,
          dividerView);
    }
    // For example, a row lacking cloud_url yields a message ending ":id/cloud_url", and
    // divider_view is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
