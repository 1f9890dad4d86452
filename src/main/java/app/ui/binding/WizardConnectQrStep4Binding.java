/*
 * Declares the data-binding base for the wizard2_connect_qr_step_4 layout, exposing its camera
 * preview, name field, status layouts, hint and description texts and action buttons as public
 * fields set once by the constructor. Neither inflate overload takes a parent: the layout is
 * created detached and left to the caller to add.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.custom.WizardQRCameraView;

public abstract class WizardConnectQrStep4Binding extends ViewDataBinding {
  @NonNull
  public final WizardQRCameraView cameraImage;

  @NonNull
  public final EditText cameraNameEdit;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView connectionHint;

  @NonNull
  public final TextView description;

  @NonNull
  public final RelativeLayout imageWrapper;

  @NonNull
  public final Button liveButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout statusProgressLayout;

  @NonNull
  public final LinearLayout statusSuccessLayout;

  /**
   * _localFieldCount is the number of observable fields the implementation tracks; the
   * implementation passes 0.
   */
  protected WizardConnectQrStep4Binding(Object _bindingComponent, View _root, int _localFieldCount,
      WizardQRCameraView cameraImage, EditText cameraNameEdit, TextView cancelButton,
      TextView connectionHint, TextView description, RelativeLayout imageWrapper, Button liveButton,
      ScrollView scrollView, LinearLayout statusProgressLayout, LinearLayout statusSuccessLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraImage = cameraImage;
    this.cameraNameEdit = cameraNameEdit;
    this.cancelButton = cancelButton;
    this.connectionHint = connectionHint;
    this.description = description;
    this.imageWrapper = imageWrapper;
    this.liveButton = liveButton;
    this.scrollView = scrollView;
    this.statusProgressLayout = statusProgressLayout;
    this.statusSuccessLayout = statusSuccessLayout;
  }

  @NonNull
  public static WizardConnectQrStep4Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component registered with DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WizardConnectQrStep4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached view, and layout_ attributes on its
    // root that need a parent's LayoutParams are not applied.
    return (WizardConnectQrStep4Binding)ViewDataBinding.inflateInternal(inflater, R.layout.wizard2_connect_qr_step_4, null, false, component);
  }
}
