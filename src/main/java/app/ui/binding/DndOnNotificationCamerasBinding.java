/*
 * Holds the link button and message text views of the dnd_on_notification_cameras layout, whose
 * root is a RelativeLayout. inflate creates the tree with attach false, adds it to the parent on
 * request and passes it to bind. bind resolves the image, link button and message by id and throws
 * with the resource name of the first lookup that fails.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.facebook.stetho.R;

public final class DndOnNotificationCamerasBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView linkButton;

  @NonNull
  public final TextView message;

  private DndOnNotificationCamerasBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dndOnNotification, @NonNull ImageView image,
      @NonNull TextView linkButton, @NonNull TextView message) {
    this.rootView = rootView;
    this.linkButton = linkButton;
    this.message = message;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DndOnNotificationCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // parent is required non-null here, since it feeds both layout-parameter creation and the
    // optional addView.
    View root = inflater.inflate(com.extcam.cameraviewer.R.layout.dnd_on_notification_cameras, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DndOnNotificationCamerasBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root itself serves as the dndOnNotification view. The cast comes first, so a root that
      // is not a RelativeLayout throws ClassCastException before any child lookup.
      RelativeLayout dndOnNotification = (RelativeLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = com.extcam.cameraviewer.R.id.link_button;
      TextView linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      id = com.extcam.cameraviewer.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new DndOnNotificationCamerasBinding((RelativeLayout) rootView, dndOnNotification,
          image, linkButton, message);
    }
    // id is the value assigned just before the failing lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
