/*
 * Binds osd_settings_segmented, a RadioGroup root with a left and a right radio button. inflate
 * creates the group and delegates to bind, which requires both buttons before building the
 * binding, so callers can read leftText and rightText without null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class OsdSettingsSegmentedBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final AppCompatRadioButton leftText;

  @NonNull
  public final AppCompatRadioButton rightText;

  private OsdSettingsSegmentedBinding(@NonNull RadioGroup rootView,
      @NonNull AppCompatRadioButton leftText, @NonNull AppCompatRadioButton rightText) {
    this.rootView = rootView;
    this.leftText = leftText;
    this.rightText = rightText;
  }

  @NonNull
  public RadioGroup getRootView() {
    return rootView;
  }

  @NonNull
  public static OsdSettingsSegmentedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // parent is required here: it supplies layout params during inflation and receives the view
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.osd_settings_segmented, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OsdSettingsSegmentedBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.left_text;
      // The assignment casts the generic lookup result, so a view with this id that is not an
      // AppCompatRadioButton fails with ClassCastException rather than taking the missing-id path.
      AppCompatRadioButton leftText = ViewBindings.findChildViewById(rootView, R.id.left_text);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.right_text;
      AppCompatRadioButton rightText = ViewBindings.findChildViewById(rootView, R.id.right_text);
      if (rightText == null) {
        break missingId;
      }

      return new OsdSettingsSegmentedBinding((RadioGroup) rootView, leftText, rightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
