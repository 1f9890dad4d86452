/*
 * Checks that a change-filter item inside a ConstraintLayout has all four of its required views,
 * then keeps only the button. bind is the only way to get an instance because the constructor is
 * private, so every instance has passed the check for all four views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ChangeFilterItemBinding {

  public final Button changeFilterButton;

  /**
   * The description, image and title views are passed in only because bind has proved they exist;
   * the constructor does not store them.
   */
  private ChangeFilterItemBinding(ConstraintLayout rootView, Button changeFilterButton,
      TextView description, ImageView image, TextView title) {
    this.changeFilterButton = changeFilterButton;
  }

  public static ChangeFilterItemBinding bind(View rootView) {
    int id;
    // Each step writes its id before the lookup, so after a break id still names the first view
    // that was missing.
    missingId: {
      id = R.id.change_filter_button;
      Button changeFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (changeFilterButton == null) {
        break missingId;
      }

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

      return new ChangeFilterItemBinding((ConstraintLayout) rootView, changeFilterButton,
          description, image, title);
    }
    // getResourceName turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
