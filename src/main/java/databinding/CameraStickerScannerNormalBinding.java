/*
 * Holds typed references to the four views of the scanner page, the FrameLayout that
 * CameraStickerScannerBinding binds for state_normal. It has no inflate: it is only bound to a
 * view already inflated as part of the outer layout, and bind throws if any required child is
 * absent.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.barcode.ZentarixScannerView;

/**
 * View binding of camera_sticker_scanner_normal: the scanner page of the sticker scanner.
 */
public final class CameraStickerScannerNormalBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ZentarixScannerView scannerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView cantFindText;

  @NonNull
  public final Button cantFindButton;

  private CameraStickerScannerNormalBinding(@NonNull FrameLayout rootView,
      @NonNull ZentarixScannerView scannerView, @NonNull ProgressBar progressBar,
      @NonNull TextView cantFindText, @NonNull Button cantFindButton) {
    this.rootView = rootView;
    this.scannerView = scannerView;
    this.progressBar = progressBar;
    this.cantFindText = cantFindText;
    this.cantFindButton = cantFindButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraStickerScannerNormalBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order scanner, progress, text, button. Breaking out leaves id on the
    // first one missing, so a layout lacking only progress_bar reports that name.
    missingId: {
      id = R.id.scanner_view;
      ZentarixScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.cant_find_text;
      TextView cantFindText = ViewBindings.findChildViewById(rootView, id);
      if (cantFindText == null) {
        break missingId;
      }

      id = R.id.cant_find_button;
      Button cantFindButton = ViewBindings.findChildViewById(rootView, id);
      if (cantFindButton == null) {
        break missingId;
      }

      // The view passed in must itself be a FrameLayout, or this cast throws.
      return new CameraStickerScannerNormalBinding((FrameLayout) rootView, scannerView, progressBar,
          cantFindText, cantFindButton);
    }
    // getResourceName turns the id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
