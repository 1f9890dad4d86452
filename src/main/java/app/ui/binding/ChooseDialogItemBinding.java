/*
 * Wraps an inflated dialog-item layout and gives typed references to its start image, text and two
 * spacers, so callers need no lookups of their own. Either inflate builds the view tree and then
 * calls bind, or bind is used on a tree that already exists; both reach the private constructor
 * only after every required child has been found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ChooseDialogItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final ImageView imageStart;

  @NonNull
  public final TextView text;

  @NonNull
  public final View topSpacer;

  /**
   * The end image must be supplied and found by bind, but only the four public views and the root
   * are stored.
   */
  private ChooseDialogItemBinding(@NonNull LinearLayout rootView, @NonNull View bottomSpacer,
      @NonNull ImageView imageEnd, @NonNull ImageView imageStart, @NonNull TextView text,
      @NonNull View topSpacer) {
    this.rootView = rootView;
    this.bottomSpacer = bottomSpacer;
    this.imageStart = imageStart;
    this.text = text;
    this.topSpacer = topSpacer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // the parent, which bind needs; passing parent still lets the inflater build matching layout
    // params.
    View root = inflater.inflate(R.layout.choose_dialog_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseDialogItemBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      id = R.id.bottom_spacer;
      View bottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacer == null) {
        break missingId;
      }

      id = R.id.image_end;
      ImageView imageEnd = ViewBindings.findChildViewById(rootView, id);
      if (imageEnd == null) {
        break missingId;
      }

      id = R.id.image_start;
      ImageView imageStart = ViewBindings.findChildViewById(rootView, id);
      if (imageStart == null) {
        break missingId;
      }

      id = com.facebook.stetho.R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.top_spacer;
      View topSpacer = ViewBindings.findChildViewById(rootView, id);
      if (topSpacer == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ChooseDialogItemBinding((LinearLayout) rootView, bottomSpacer, imageEnd,
          imageStart, text, topSpacer);
    }
    // getResourceName returns the full resource name, so a missing bottom spacer yields a message
    // ending in ":id/bottom_spacer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
