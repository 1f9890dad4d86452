/*
 * Connects the views of the camera_item2 layout to typed fields so callers avoid repeated id
 * lookups. inflate builds the view tree and hands its root to bind, which checks each required
 * child in a fixed order and either constructs the binding or throws naming the first absent id.
 * The binding keeps the root plus the bottom border, collapse button and menu button as fields;
 * the other looked-up views must exist for bind to succeed but are only passed to the constructor.
 */
package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.RatioSizedImageView;
import com.zentarix.client.widget.TintedCheckbox;

public final class CameraItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomBorder;

  @NonNull
  public final RelativeLayout btnCollapse;

  @NonNull
  public final AppCompatImageView menuButton;

  private CameraItemBinding(@NonNull LinearLayout rootView, @NonNull View bottomBorder,
      @NonNull RelativeLayout btnCollapse, @NonNull TintedCheckbox cameraSelector,
      @NonNull AppCompatImageView image, @NonNull RatioSizedImageView imgPreview,
      @NonNull AppCompatImageView menuButton, @NonNull ProgressBar progress,
      @NonNull TextView txtCameraStatus, @NonNull TextView txtLive, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.bottomBorder = bottomBorder;
    this.btnCollapse = btnCollapse;
    this.menuButton = menuButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the new root itself rather than
    // parent, which bind needs; attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.camera_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Checks run in declaration order, so when several views are absent only the first is
    // reported, e.g. txtCameraStatus before txtLive. findChildViewById searches the root's
    // children and their descendants, not the root itself.
    missingId: {
      id = R.id.bottom_border;
      View bottomBorder = ViewBindings.findChildViewById(rootView, id);
      if (bottomBorder == null) {
        break missingId;
      }

      id = R.id.btnCollapse;
      RelativeLayout btnCollapse = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.camera_selector;
      TintedCheckbox cameraSelector = (TintedCheckbox) ViewBindings.findChildViewById(rootView, id);
      if (cameraSelector == null) {
        break missingId;
      }

      // This id constant comes from the stetho library's R class instead of the app's; the lookup
      // and any failure message use whatever value that constant holds.
      id = com.facebook.stetho.R.id.image;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imgPreview;
      RatioSizedImageView imgPreview = (RatioSizedImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = R.id.menuButton;
      AppCompatImageView menuButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.txtCameraStatus;
      TextView txtCameraStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtCameraStatus == null) {
        break missingId;
      }

      id = R.id.txtLive;
      TextView txtLive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtLive == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, so bind only
      // fits this layout's root type.
      return new CameraItemBinding((LinearLayout) rootView, bottomBorder, btnCollapse,
          cameraSelector, image, imgPreview, menuButton, progress, txtCameraStatus, txtLive,
          txtTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id left in id into its full
    // resource name, e.g. a missing title yields a message ending in the id/txtTitle entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
