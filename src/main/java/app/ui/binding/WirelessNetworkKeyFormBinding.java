/*
 * Binds wireless_network_key_form, a LinearLayout root holding a title, message, checkbox, secret
 * field, TextInputLayout, and OK and Cancel buttons. inflate builds the tree and hands it to bind,
 * which resolves all seven children by id and only then constructs the binding, so every exposed
 * field is non-null; the message view must be present but is not exposed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class WirelessNetworkKeyFormBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id btnCancel; okButton likewise holds btnOk.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final CheckBox checkbox;

  /**
   * Holds the view with id secret.
   */
  @NonNull
  public final EditText secretField;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView titleLabel;

  private WirelessNetworkKeyFormBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull Button okButton, @NonNull CheckBox checkbox,
      @NonNull TextView message, @NonNull EditText secretField,
      @NonNull TextInputLayout inputLayout, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.checkbox = checkbox;
    this.secretField = secretField;
    this.inputLayout = inputLayout;
    this.titleLabel = titleLabel;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static WirelessNetworkKeyFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null; then attachToParent must be false, because the branch below calls
    // addView on it, and the root gets no layout params from a parent.
    View root = inflater.inflate(R.layout.wireless_network_key_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WirelessNetworkKeyFormBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in this order and stop at the first null; for example, a layout lacking only
    // R.id.secret reports secret after the first four lookups succeed.
    missingId: {
      id = R.id.btnCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, R.id.btnCancel);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button okButton = ViewBindings.findChildViewById(rootView, R.id.btnOk);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, R.id.checkbox);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, R.id.message);
      if (message == null) {
        break missingId;
      }

      id = R.id.secret;
      EditText secretField = ViewBindings.findChildViewById(rootView, R.id.secret);
      if (secretField == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      // The assignment casts, so a view with this id that is not a TextInputLayout throws
      // ClassCastException.
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, R.id.textInputLayout);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, R.id.title);
      if (titleLabel == null) {
        break missingId;
      }

      // cancelButton and okButton share the type Button, so swapping these arguments would compile
      // but expose each button under the other's name.
      return new WirelessNetworkKeyFormBinding((LinearLayout) rootView, cancelButton, okButton,
          checkbox, message, secretField, inputLayout, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
