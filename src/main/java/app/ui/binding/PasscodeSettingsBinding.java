/*
 * Gives typed access to the passcode_settings layout: toggles for passcode and biometric use, a
 * change-passcode item, a layout with enter and re-enter fields, and an error text, all under a
 * LinearLayout root. Both inflate overloads lead to bind. bind looks up the seven children in a
 * fixed order and returns a binding only when all of them exist. Otherwise it throws an exception
 * that names the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.SettingsEditableItem;
import com.zentarix.client.widget.SettingsItem;
import com.zentarix.client.widget.SettingsToggleItem;

import androidx.viewbinding.ViewBindings;

public final class PasscodeSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingsItem changePasscodeLabel;

  @NonNull
  public final LinearLayout choosePasscodeLayout;

  @NonNull
  public final SettingsEditableItem enterPasscodeItem;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final SettingsEditableItem reEnterPasscodeItem;

  @NonNull
  public final SettingsToggleItem useBiometricSwitch;

  @NonNull
  public final SettingsToggleItem usePasscodeSwitch;

  /**
   * Every child view bind finds is stored, so each public field refers to a view that was present
   * when the binding was made.
   */
  private PasscodeSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsItem changePasscodeLabel, @NonNull LinearLayout choosePasscodeLayout,
      @NonNull SettingsEditableItem enterPasscodeItem, @NonNull TextView errorText,
      @NonNull SettingsEditableItem reEnterPasscodeItem,
      @NonNull SettingsToggleItem useBiometricSwitch,
      @NonNull SettingsToggleItem usePasscodeSwitch) {
    this.rootView = rootView;
    this.changePasscodeLabel = changePasscodeLabel;
    this.choosePasscodeLayout = choosePasscodeLayout;
    this.enterPasscodeItem = enterPasscodeItem;
    this.errorText = errorText;
    this.reEnterPasscodeItem = reEnterPasscodeItem;
    this.useBiometricSwitch = useBiometricSwitch;
    this.usePasscodeSwitch = usePasscodeSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This overload passes no parent and does not attach. With a null parent, the inflater does not
   * turn the root element's layout attributes into layout params, so the caller must set them if
   * they are needed.
   */
  @NonNull
  public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind runs on the detached tree. Adding the view happens
    // only when attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.passcode_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // A failed lookup breaks out of this labeled block with id set to the ID that failed, and the
    // code after the block reports it.
    missingId: {
      id = R.id.changePasscodeLabel;
      // The cast assumes the view with this ID is a SettingsItem. A view of another type with the
      // same ID fails with a ClassCastException, not the missing-ID message.
      SettingsItem changePasscodeLabel = (SettingsItem) ViewBindings.findChildViewById(rootView, id);
      if (changePasscodeLabel == null) {
        break missingId;
      }

      id = R.id.choosePasscodeLayout;
      LinearLayout choosePasscodeLayout =
          (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (choosePasscodeLayout == null) {
        break missingId;
      }

      id = R.id.enterPasscodeItem;
      // The enter and re-enter fields are separate SettingsEditableItem views, and each one is
      // checked on its own.
      SettingsEditableItem enterPasscodeItem =
          (SettingsEditableItem) ViewBindings.findChildViewById(rootView, id);
      if (enterPasscodeItem == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.reEnterPasscodeItem;
      SettingsEditableItem reEnterPasscodeItem =
          (SettingsEditableItem) ViewBindings.findChildViewById(rootView, id);
      if (reEnterPasscodeItem == null) {
        break missingId;
      }

      id = R.id.useBiometricSwitch;
      // The biometric and passcode toggles are checked last, so when several views are missing,
      // the error names an earlier one first.
      SettingsToggleItem useBiometricSwitch =
          (SettingsToggleItem) ViewBindings.findChildViewById(rootView, id);
      if (useBiometricSwitch == null) {
        break missingId;
      }

      id = R.id.usePasscodeSwitch;
      SettingsToggleItem usePasscodeSwitch =
          (SettingsToggleItem) ViewBindings.findChildViewById(rootView, id);
      if (usePasscodeSwitch == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which matches the type that getRoot returns.
      return new PasscodeSettingsBinding((LinearLayout) rootView, changePasscodeLabel,
          choosePasscodeLayout, enterPasscodeItem, errorText, reEnterPasscodeItem,
          useBiometricSwitch, usePasscodeSwitch);
    }
    // For example, a missing error text gives "Missing required view with ID:
    // <package>:id/errorText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
