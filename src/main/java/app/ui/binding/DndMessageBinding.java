/*
 * Wraps a ConstraintLayout whose children include an image, a Flow helper, a message text view and
 * a right-hand button, and exposes the message and button as fields. There is no inflate method,
 * so callers pass an already inflated view to bind. bind checks all four ids in order and throws
 * naming the first one that is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class DndMessageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button rightButton;

  private DndMessageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dndImage,
      @NonNull Flow flow, @NonNull TextView message, @NonNull Button rightButton) {
    this.rootView = rootView;
    this.message = message;
    this.rightButton = rightButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DndMessageBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // All four lookups gate success: a missing image or Flow fails binding just as a missing
      // message or button would.
      id = R.id.dnd_image;
      ImageView dndImage = ViewBindings.findChildViewById(rootView, id);
      if (dndImage == null) {
        break missingId;
      }

      id = R.id.flow;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.right_button;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new DndMessageBinding((ConstraintLayout) rootView, dndImage, flow, message,
          rightButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
