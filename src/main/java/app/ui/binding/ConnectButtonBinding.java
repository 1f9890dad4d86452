/*
 * Follows the same check-then-build pattern as the other item bindings. bind looks up the connect
 * button, description, image and title under the given root, and the result exposes the button and
 * the title. A missing view stops bind with a NullPointerException that names its resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ConnectButtonBinding {

  public final Button connectButton;

  public final TextView title;

  /**
   * description and image arrive only after bind has confirmed them; they are not kept.
   */
  private ConnectButtonBinding(ConstraintLayout rootView, Button connectButton,
      TextView description, ImageView image, TextView title) {
    this.connectButton = connectButton;
    this.title = title;
  }

  public static ConnectButtonBinding bind(View rootView) {
    int id;
    // The lookups run in a fixed order and stop at the first null, which leaves id on that view
    // for the error message.
    missingId: {
      id = R.id.connect_button;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = com.facebook.stetho.R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = com.facebook.stetho.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ConnectButtonBinding((ConstraintLayout) rootView, connectButton, description,
          image, title);
    }
    // If bind gets here, id names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
