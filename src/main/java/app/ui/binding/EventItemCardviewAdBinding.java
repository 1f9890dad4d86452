/*
 * Exposes the body, title, image, close button, panel and positive button of the
 * event_item_cardview_ad layout, whose root is a CardView. inflate builds the tree, attaches it if
 * asked and calls bind. bind looks up the children in a fixed order and reuses the root as the
 * main panel. It then either constructs the holder or throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class EventItemCardviewAdBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatImageView closeButton;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final RelativeLayout panel;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView title;

  private EventItemCardviewAdBinding(@NonNull CardView rootView, @NonNull TextView body,
      @NonNull AppCompatImageView closeButton, @NonNull AppCompatImageView image,
      @NonNull CardView mainPanel, @NonNull RelativeLayout panel, @NonNull Button positiveButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.closeButton = closeButton;
    this.image = image;
    this.panel = panel;
    this.positiveButton = positiveButton;
    this.title = title;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventItemCardviewAdBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the parent only contributes layout parameters; the explicit addView
    // below performs the attach when requested.
    View root = inflater.inflate(R.layout.event_item_cardview_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventItemCardviewAdBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The main panel is the root itself, so it needs no lookup or null check. The cast throws
      // ClassCastException if the root is not a CardView, and it runs before the panel lookup, so
      // such a root never reaches the missing-id path for the later views.
      CardView mainPanel = (CardView) rootView;

      id = R.id.panel;
      RelativeLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast twice, once above as mainPanel and once here for the private root field;
      // both refer to the same object.
      return new EventItemCardviewAdBinding((CardView) rootView, body, closeButton, image, mainPanel,
          panel, positiveButton, title);
    }
    // id holds the last id tried, which is the one whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
