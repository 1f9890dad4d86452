/*
 * Gives typed access to the barcode image and message text of the
 * wizard2_connect_sn_where_is_barcode layout, which has a LinearLayout root. Both inflate
 * overloads end in bind. bind resolves the two children by id and either returns the holder or
 * throws with the name of the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ConnectSnWhereIsBarcodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView barcodeOnCamera;

  @NonNull
  public final TextView messageTextView;

  private ConnectSnWhereIsBarcodeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView barcodeOnCamera, @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.barcodeOnCamera = barcodeOnCamera;
    this.messageTextView = messageTextView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ConnectSnWhereIsBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout attributes on the root are not turned into layout parameters until a
    // caller adds the view to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectSnWhereIsBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attach false; addView below attaches it only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.wizard2_connect_sn_where_is_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectSnWhereIsBarcodeBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.barcode_on_camera;
      AppCompatImageView barcodeOnCamera = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOnCamera == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      return new ConnectSnWhereIsBarcodeBinding((LinearLayout) rootView, barcodeOnCamera,
          messageTextView);
    }
    // Reaching here means a break fired; id names the failed lookup, and getResourceName turns it
    // into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
