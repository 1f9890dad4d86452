/*
 * Binds a LinearLayout that holds one required button; the root itself is also used as emptyGroup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class MoveBackButtonBinding {

  public final Button moveBackButton;

  private MoveBackButtonBinding(LinearLayout rootView, LinearLayout emptyGroup,
      Button moveBackButton) {
    this.moveBackButton = moveBackButton;
  }

  public static MoveBackButtonBinding bind(View rootView) {
    // The cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout emptyGroup = (LinearLayout) rootView;

    // With only one lookup no labeled block is needed; a missing button throws at once with its
    // resource name.
    int id = R.id.move_back_button;
    Button moveBackButton = ViewBindings.findChildViewById(rootView, id);
    if (moveBackButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MoveBackButtonBinding((LinearLayout) rootView, emptyGroup, moveBackButton);
  }
}
