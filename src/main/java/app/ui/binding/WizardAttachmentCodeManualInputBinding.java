/*
 * Gives typed access to the manual-entry step of an attachment wizard
 * (wizard2_attachment_code_manual_input). It has a code field with a counter, a next button, a
 * scan button with its title and hint, a hint layout, a "where to find the code" link, and a
 * scroll view, all under a LinearLayout root. Both inflate overloads lead to bind. bind requires
 * thirteen child views in a fixed order and throws an exception naming the first one it cannot
 * find. Some required views, such as dummy, manualTitleTextView, and splitterView, are checked but
 * not exposed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class WizardAttachmentCodeManualInputBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText attachmentCodeEditText;

  @NonNull
  public final TextView counter;

  @NonNull
  public final LinearLayout hintLayout;

  @NonNull
  public final TextView manualHintTextView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppCompatImageButton scanButton;

  @NonNull
  public final TextView scanWithCameraHintTextView;

  @NonNull
  public final TextView scanWithCameraTitleTextView;

  @NonNull
  public final ScrollView scrollViewLayout;

  @NonNull
  public final TextView whereToFindCodeLinkButton;

  /**
   * Takes all fourteen resolved views but stores eleven of them alongside the root. Because
   * rootLayout is the root itself, rootLayout and getRoot() return the same LinearLayout.
   */
  private WizardAttachmentCodeManualInputBinding(@NonNull LinearLayout rootView,
      @NonNull EditText attachmentCodeEditText, @NonNull TextView counter,
      @NonNull FrameLayout dummy, @NonNull LinearLayout hintLayout,
      @NonNull TextView manualHintTextView, @NonNull TextView manualTitleTextView,
      @NonNull Button nextButton, @NonNull LinearLayout rootLayout,
      @NonNull AppCompatImageButton scanButton, @NonNull TextView scanWithCameraHintTextView,
      @NonNull TextView scanWithCameraTitleTextView, @NonNull ScrollView scrollViewLayout,
      @NonNull View splitterView, @NonNull TextView whereToFindCodeLinkButton) {
    this.rootView = rootView;
    this.attachmentCodeEditText = attachmentCodeEditText;
    this.counter = counter;
    this.hintLayout = hintLayout;
    this.manualHintTextView = manualHintTextView;
    this.nextButton = nextButton;
    this.rootLayout = rootLayout;
    this.scanButton = scanButton;
    this.scanWithCameraHintTextView = scanWithCameraHintTextView;
    this.scanWithCameraTitleTextView = scanWithCameraTitleTextView;
    this.scrollViewLayout = scrollViewLayout;
    this.whereToFindCodeLinkButton = whereToFindCodeLinkButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardAttachmentCodeManualInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardAttachmentCodeManualInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind can check the tree first. attachToParent true then adds the view
    // with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.wizard2_attachment_code_manual_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardAttachmentCodeManualInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // Each failed lookup breaks out of this labeled block with id set to the ID that failed, and
    // the message is built from it.
    missingId: {
      id = R.id.attachmentCodeEditText;
      EditText attachmentCodeEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (attachmentCodeEditText == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.dummy;
      // dummy must exist and be a FrameLayout for binding to succeed, even though no field exposes
      // it.
      FrameLayout dummy = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dummy == null) {
        break missingId;
      }

      id = R.id.hintLayout;
      LinearLayout hintLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (hintLayout == null) {
        break missingId;
      }

      id = R.id.manualHintTextView;
      TextView manualHintTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manualHintTextView == null) {
        break missingId;
      }

      id = R.id.manualTitleTextView;
      // The manual title is checked for presence only and is not stored.
      TextView manualTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (manualTitleTextView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // rootLayout is the root itself, cast rather than looked up, because
      // ViewBindings.findChildViewById searches only below rootView. This step does not change id,
      // so a later failure still reports its own ID.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.scanButton;
      // The scan button is cast to AppCompatImageButton, which is more specific than ImageButton,
      // so the layout must use that class or a subclass.
      AppCompatImageButton scanButton =
          (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scanWithCameraHintTextView;
      TextView scanWithCameraHintTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scanWithCameraHintTextView == null) {
        break missingId;
      }

      id = R.id.scanWithCameraTitleTextView;
      TextView scanWithCameraTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (scanWithCameraTitleTextView == null) {
        break missingId;
      }

      id = R.id.scrollViewLayout;
      ScrollView scrollViewLayout = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollViewLayout == null) {
        break missingId;
      }

      id = R.id.splitterView;
      // The splitter is taken as a plain View without a cast, so any view type with this ID is
      // accepted.
      View splitterView = ViewBindings.findChildViewById(rootView, id);
      if (splitterView == null) {
        break missingId;
      }

      id = R.id.whereToFindCodeLinkButton;
      TextView whereToFindCodeLinkButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (whereToFindCodeLinkButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. The same object is also passed again as rootLayout.
      return new WizardAttachmentCodeManualInputBinding((LinearLayout) rootView, attachmentCodeEditText,
          counter, dummy, hintLayout, manualHintTextView, manualTitleTextView, nextButton,
          rootLayout, scanButton, scanWithCameraHintTextView, scanWithCameraTitleTextView,
          scrollViewLayout, splitterView, whereToFindCodeLinkButton);
    }
    // For example, a missing link button gives "Missing required view with ID:
    // <package>:id/whereToFindCodeLinkButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
