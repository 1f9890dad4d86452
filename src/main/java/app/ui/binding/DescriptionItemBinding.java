/*
 * Wraps a ConstraintLayout item with a description, an image and a title, and keeps all three as
 * public fields. bind fails at once with a NullPointerException that names the first id it could
 * not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class DescriptionItemBinding {

  public final TextView description;

  public final ImageView image;

  public final TextView title;

  private DescriptionItemBinding(ConstraintLayout rootView, TextView description,
      ImageView image, TextView title) {
    this.description = description;
    this.image = image;
    this.title = title;
  }

  public static DescriptionItemBinding bind(View rootView) {
    int id;
    // id is set again before every lookup, so after a break it still names the view whose search
    // returned null.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new DescriptionItemBinding((ConstraintLayout) rootView, description, image, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
