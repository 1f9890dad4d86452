/*
 * Binds the scanned-barcode preview screen and exposes its title, barcode image and text, next
 * button and manual-entry link. bind finds the views under camel-case IDs and keeps the scroll
 * view root for getRoot. The one-argument inflate is a shortcut to the three-argument form.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ScannedBarcodePreviewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView manualEnterLinkButton;

  @NonNull
  public final Button nextButton;

  /**
   * Typed as the AppCompat image view, so the view with this ID must be that class or a subclass;
   * otherwise bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatImageView scannedBarcodeImageView;

  @NonNull
  public final TextView scannedBarcodeTextView;

  @NonNull
  public final TextView scannedTitle;

  private ScannedBarcodePreviewBinding(@NonNull ScrollView rootView,
      @NonNull TextView manualEnterLinkButton, @NonNull Button nextButton,
      @NonNull AppCompatImageView scannedBarcodeImageView,
      @NonNull TextView scannedBarcodeTextView, @NonNull TextView scannedTitle) {
    this.rootView = rootView;
    this.manualEnterLinkButton = manualEnterLinkButton;
    this.nextButton = nextButton;
    this.scannedBarcodeImageView = scannedBarcodeImageView;
    this.scannedBarcodeTextView = scannedBarcodeTextView;
    this.scannedTitle = scannedTitle;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannedBarcodePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and a false attach flag mean the root gets no layout params from a parent and
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannedBarcodePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns this layout's own root for bind; a parent, when given, only
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.wizard2_connect_sn_scanned_barcode_preview, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannedBarcodePreviewBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      id = R.id.manualEnterLinkButton;
      TextView manualEnterLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (manualEnterLinkButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.scannedBarcodeImageView;
      AppCompatImageView scannedBarcodeImageView = ViewBindings.findChildViewById(rootView, id);
      if (scannedBarcodeImageView == null) {
        break missingId;
      }

      id = R.id.scannedBarcodeTextView;
      TextView scannedBarcodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (scannedBarcodeTextView == null) {
        break missingId;
      }

      // The title is checked last, so the exception names it only when all four earlier views were
      // found.
      id = R.id.scannedTitle;
      TextView scannedTitle = ViewBindings.findChildViewById(rootView, id);
      if (scannedTitle == null) {
        break missingId;
      }

      // The root itself must be a ScrollView; bind receives it directly and casts it here.
      return new ScannedBarcodePreviewBinding((ScrollView) rootView, manualEnterLinkButton,
          nextButton, scannedBarcodeImageView, scannedBarcodeTextView, scannedTitle);
    }
    // For example, when nextButton is missing, the message ends in ":id/nextButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
