/*
 * Binds the passcode_controller layout, a LinearLayout root with an app name, ten digit buttons,
 * delete and fingerprint buttons, a digits wrapper, a forgot-password button and text, a keyboard
 * table and a wrong-password label. Two inflate overloads funnel into bind, which resolves every
 * child by id in a fixed order and throws on the first one absent. The binding is built only after
 * all lookups succeed, so its exposed delete and fingerprint buttons are never null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binds the passcode_controller layout. Nineteen views are required, but only the root,
 * buttonDelete and buttonFingerprint are kept as fields.
 */
public final class PasscodeControllerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id buttonDelete, received through the constructor's deleteButton
   * parameter.
   */
  @NonNull
  public final FrameLayout buttonDelete;

  /**
   * Holds the view with id buttonFingerprint, received as fingerprintButton.
   */
  @NonNull
  public final FrameLayout buttonFingerprint;

  /**
   * deleteButton, fingerprintButton and forgotPasswordButton share the type FrameLayout, so if the
   * argument order in bind ever drifts from this parameter order it still compiles but stores the
   * wrong view.
   */
  private PasscodeControllerBinding(@NonNull LinearLayout rootView, @NonNull TextView appName,
      @NonNull Button btn0, @NonNull Button btn1, @NonNull Button btn2, @NonNull Button btn3,
      @NonNull Button btn4, @NonNull Button btn5, @NonNull Button btn6, @NonNull Button btn7,
      @NonNull Button btn8, @NonNull Button btn9, @NonNull FrameLayout deleteButton,
      @NonNull FrameLayout fingerprintButton, @NonNull LinearLayout digitsWrapper,
      @NonNull FrameLayout forgotPasswordButton, @NonNull TextView forgotPasswordText,
      @NonNull LinearLayout keyboardTable, @NonNull TextView wrongPasswordLabel) {
    this.rootView = rootView;
    this.buttonDelete = deleteButton;
    this.buttonFingerprint = fingerprintButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasscodeControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasscodeControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given; the parent still supplies layout params, and
    // the view is attached by hand only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.passcode_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasscodeControllerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump to the throw with id set to the view just
    // searched; for example, if btn_5 is absent the message names btn_5, and btn_6 onward are
    // never searched.
    missingId: {
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, R.id.app_name);
      if (appName == null) {
        break missingId;
      }

      id = R.id.btn_0;
      Button btn0 = ViewBindings.findChildViewById(rootView, R.id.btn_0);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn_1;
      Button btn1 = ViewBindings.findChildViewById(rootView, R.id.btn_1);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn_2;
      Button btn2 = ViewBindings.findChildViewById(rootView, R.id.btn_2);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn_3;
      Button btn3 = ViewBindings.findChildViewById(rootView, R.id.btn_3);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn_4;
      Button btn4 = ViewBindings.findChildViewById(rootView, R.id.btn_4);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn_5;
      Button btn5 = ViewBindings.findChildViewById(rootView, R.id.btn_5);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn_6;
      Button btn6 = ViewBindings.findChildViewById(rootView, R.id.btn_6);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn_7;
      Button btn7 = ViewBindings.findChildViewById(rootView, R.id.btn_7);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn_8;
      Button btn8 = ViewBindings.findChildViewById(rootView, R.id.btn_8);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn_9;
      Button btn9 = ViewBindings.findChildViewById(rootView, R.id.btn_9);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      FrameLayout deleteButton = ViewBindings.findChildViewById(rootView, R.id.buttonDelete);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.buttonFingerprint;
      FrameLayout fingerprintButton = ViewBindings.findChildViewById(rootView, R.id.buttonFingerprint);
      if (fingerprintButton == null) {
        break missingId;
      }

      id = R.id.digits_wrapper;
      LinearLayout digitsWrapper = ViewBindings.findChildViewById(rootView, R.id.digits_wrapper);
      if (digitsWrapper == null) {
        break missingId;
      }

      id = R.id.forgotPasswordButton;
      FrameLayout forgotPasswordButton = ViewBindings.findChildViewById(rootView, R.id.forgotPasswordButton);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.forgot_password_text;
      TextView forgotPasswordText = ViewBindings.findChildViewById(rootView, R.id.forgot_password_text);
      if (forgotPasswordText == null) {
        break missingId;
      }

      id = R.id.keyboard_table;
      LinearLayout keyboardTable = ViewBindings.findChildViewById(rootView, R.id.keyboard_table);
      if (keyboardTable == null) {
        break missingId;
      }

      id = R.id.wrong_password_label;
      TextView wrongPasswordLabel = ViewBindings.findChildViewById(rootView, R.id.wrong_password_label);
      if (wrongPasswordLabel == null) {
        break missingId;
      }

      // Arguments line up with the constructor's parameter order; the root cast throws
      // ClassCastException if the inflated root is not a LinearLayout.
      return new PasscodeControllerBinding((LinearLayout) rootView, appName, btn0, btn1, btn2, btn3,
          btn4, btn5, btn6, btn7, btn8, btn9, deleteButton, fingerprintButton, digitsWrapper,
          forgotPasswordButton, forgotPasswordText, keyboardTable, wrongPasswordLabel);
    }
    // Reached only through a break, so id always holds the identifier of the missing view;
    // getResourceName turns it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
