/*
 * Binds the barcode-scanning wizard step, giving typed access to its scanner area, hint and error
 * texts, progress bar, permission-denied panel and manual-entry controls. The one-argument inflate
 * delegates to the three-argument form with no parent, and both lead to bind. bind looks up
 * fourteen children in a fixed order and builds a nested toolbar binding last. The private
 * constructor runs only when every lookup succeeds, and it keeps eleven of the views as public
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.RatioSizedFrameLayout;
import com.zentarix.client.ui.wizard.barcode.scanbarcode.CornersView;

public final class ScanBarcodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CornersView cornersView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView helpToToFindBtn;

  @NonNull
  public final TextView hint;

  @NonNull
  public final LinearLayout manualAddLo;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button openPermissionSettingsBtn;

  @NonNull
  public final LinearLayout permissionDeniedLo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button returnToManualBtn;

  @NonNull
  public final LinearLayout scannerPlaceholder;

  /**
   * Assigns only the root and the eleven public views; bind checks that the remaining arguments
   * are present, but no field is set from them.
   */
  private ScanBarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull CornersView cornersView,
      @NonNull TextView errorText, @NonNull TextView helpToToFindBtn, @NonNull TextView hint,
      @NonNull LinearLayout manualAddLo, @NonNull TextView message,
      @NonNull Button openPermissionSettingsBtn, @NonNull LinearLayout permissionDeniedLo,
      @NonNull ProgressBar progressBar, @NonNull Button returnToManualBtn,
      @NonNull LinearLayout scannerPlaceholder, @NonNull RatioSizedFrameLayout scannerSeekerSizer,
      @NonNull View seekerPositionAdjusted, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cornersView = cornersView;
    this.errorText = errorText;
    this.helpToToFindBtn = helpToToFindBtn;
    this.hint = hint;
    this.manualAddLo = manualAddLo;
    this.message = message;
    this.openPermissionSettingsBtn = openPermissionSettingsBtn;
    this.permissionDeniedLo = permissionDeniedLo;
    this.progressBar = progressBar;
    this.returnToManualBtn = returnToManualBtn;
    this.scannerPlaceholder = scannerPlaceholder;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and no attaching, the inflater has no parent to build layout params from,
   * so the root's own layout attributes are not applied.
   */
  @NonNull
  public static ScanBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent but still
    // returns the inflated root, which bind requires.
    View root = inflater.inflate(R.layout.wizard2_connect_sn_scan_barcode, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanBarcodeBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      id = R.id.corners_view;
      // The lookup is typed by assignment, so a view with this ID of another class raises
      // ClassCastException here instead of the missing-view exception.
      CornersView cornersView = ViewBindings.findChildViewById(rootView, id);
      if (cornersView == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.help_to_to_find_btn;
      TextView helpToToFindBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpToToFindBtn == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.manual_add_lo;
      LinearLayout manualAddLo = ViewBindings.findChildViewById(rootView, id);
      if (manualAddLo == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.open_permission_settings_btn;
      Button openPermissionSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (openPermissionSettingsBtn == null) {
        break missingId;
      }

      id = R.id.permission_denied_lo;
      LinearLayout permissionDeniedLo = ViewBindings.findChildViewById(rootView, id);
      if (permissionDeniedLo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.return_to_manual_btn;
      Button returnToManualBtn = ViewBindings.findChildViewById(rootView, id);
      if (returnToManualBtn == null) {
        break missingId;
      }

      id = R.id.scanner_placeholder;
      LinearLayout scannerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (scannerPlaceholder == null) {
        break missingId;
      }

      id = R.id.scanner_seeker_sizer;
      RatioSizedFrameLayout scannerSeekerSizer = ViewBindings.findChildViewById(rootView, id);
      if (scannerSeekerSizer == null) {
        break missingId;
      }

      id = R.id.seeker_position_adjusted;
      View seekerPositionAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (seekerPositionAdjusted == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is fetched as a plain View because it is passed to ToolbarBinding.bind, which
      // returns the toolbar's own binding.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Binding the toolbar is the last step before construction, so any failure it raises comes
      // only after all thirteen earlier lookups have passed.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ScanBarcodeBinding((ConstraintLayout) rootView, cornersView, errorText,
          helpToToFindBtn, hint, manualAddLo, message, openPermissionSettingsBtn,
          permissionDeniedLo, progressBar, returnToManualBtn, scannerPlaceholder,
          scannerSeekerSizer, seekerPositionAdjusted, binding_toolbar);
    }
    // For example, with no progress bar the message ends in ":id/progressBar", keeping the
    // camel-case resource name exactly as declared.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
