/*
 * Binds an already inflated RelativeLayout that contains a link button and a text view; there is
 * no inflate helper, so only bind creates instances. Both children are required, and the first
 * missing one produces a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class LinkTextBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView text;

  private LinkTextBinding(@NonNull RelativeLayout rootView, @NonNull TextView linkButton,
      @NonNull TextView text) {
    this.root = rootView;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinkTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.link_button;
      TextView linkButton = ViewBindings.findChildViewById(rootView, id);
      if (linkButton == null) {
        break missingId;
      }

      // This lookup runs only after link_button has been found, so the error names whichever view
      // failed first.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, and any other root type throws
      // ClassCastException.
      return new LinkTextBinding((RelativeLayout) rootView, linkButton, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
