/*
 * Gives typed access to the camera model name, serial number, and the Wi-Fi and Ethernet
 * connection buttons of the wizard_full_info_scanned layout, whose root is a LinearLayout. The
 * one-argument inflate delegates with no parent, and the three-argument form inflates, optionally
 * attaches and calls bind. bind requires six children, including a connection-types text and a
 * layout for multiple connections. It checks them in a fixed order and throws with the resource
 * name of the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class WizardFullInfoScannedBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraModelName;

  @NonNull
  public final TextView cameraSerialTv;

  @NonNull
  public final Button connectWithWifiBtn;

  @NonNull
  public final Button connectionWithEthernetBtn;

  private WizardFullInfoScannedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cameraModelName, @NonNull TextView cameraSerialTv,
      @NonNull Button connectWithWifiBtn, @NonNull TextView connectionTypesTv,
      @NonNull Button connectionWithEthernetBtn,
      @NonNull ConstraintLayout multipleConnectionsLo) {
    this.rootView = rootView;
    this.cameraModelName = cameraModelName;
    this.cameraSerialTv = cameraSerialTv;
    this.connectWithWifiBtn = connectWithWifiBtn;
    this.connectionWithEthernetBtn = connectionWithEthernetBtn;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static WizardFullInfoScannedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, root layout attributes are not turned into layout parameters, and attach
    // false keeps the addView path from running.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardFullInfoScannedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; addView below attaches only when asked, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.wizard_full_info_scanned, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardFullInfoScannedBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Order matters only for the error: if both the serial text and the Ethernet button are
      // absent, the message names camera_serial_tv, the earlier lookup.
      id = R.id.camera_model_name;
      TextView cameraModelName = ViewBindings.findChildViewById(rootView, id);
      if (cameraModelName == null) {
        break missingId;
      }

      id = R.id.camera_serial_tv;
      TextView cameraSerialTv = ViewBindings.findChildViewById(rootView, id);
      if (cameraSerialTv == null) {
        break missingId;
      }

      id = R.id.connect_with_wifi_btn;
      Button connectWithWifiBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectWithWifiBtn == null) {
        break missingId;
      }

      id = R.id.connection_types_tv;
      TextView connectionTypesTv = ViewBindings.findChildViewById(rootView, id);
      if (connectionTypesTv == null) {
        break missingId;
      }

      id = R.id.connection_with_ethernet_btn;
      Button connectionWithEthernetBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectionWithEthernetBtn == null) {
        break missingId;
      }

      id = R.id.multiple_connections_lo;
      ConstraintLayout multipleConnectionsLo = ViewBindings.findChildViewById(rootView, id);
      if (multipleConnectionsLo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new WizardFullInfoScannedBinding((LinearLayout) rootView, cameraModelName,
          cameraSerialTv, connectWithWifiBtn, connectionTypesTv, connectionWithEthernetBtn,
          multipleConnectionsLo);
    }
    // id holds the id of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
