/*
 * Binds osd_settings_title_viewholder, whose root is itself a TextView, so rootView and titleText
 * refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.extcam.cameraviewer.R;

public final class OsdSettingsTitleBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView titleText;

  private OsdSettingsTitleBinding(@NonNull TextView rootView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }

  @NonNull
  public static OsdSettingsTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.osd_settings_title_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OsdSettingsTitleBinding bind(@NonNull View rootView) {
    // The explicit check stops a null root before the casts below; the message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done: the title is the root view, and the cast throws ClassCastException
    // if the layout root is not a TextView.
    TextView titleText = (TextView) rootView;

    return new OsdSettingsTitleBinding((TextView) rootView, titleText);
  }
}
