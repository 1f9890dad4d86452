/*
 * Binds a settings group view, whose root can be any View, by resolving its bottom border, group
 * container, top border, name text and subtitle text. bind succeeds only if all five ids are found
 * below the root. Otherwise it throws naming the first missing id in that order. The result
 * exposes the bottom border and the group name text.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class SettingsGroupBinding {
  @NonNull
  public final LinearLayout bottomBorder;

  @NonNull
  public final TextView txtGroupName;

  private SettingsGroupBinding(@NonNull View rootView, @NonNull LinearLayout bottomBorder,
      @NonNull LinearLayout settingsGroup, @NonNull LinearLayout topBorder,
      @NonNull TextView txtGroupName, @NonNull TextView txtGroupSubtitle) {
    this.bottomBorder = bottomBorder;
    this.txtGroupName = txtGroupName;
  }

  @NonNull
  public static SettingsGroupBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // No cast is applied to rootView, so any View type is accepted as the root; a view with no
      // children fails at this first lookup.
      id = R.id.bottom_border;
      LinearLayout bottomBorder = ViewBindings.findChildViewById(rootView, id);
      if (bottomBorder == null) {
        break missingId;
      }

      id = R.id.settings_group;
      LinearLayout settingsGroup = ViewBindings.findChildViewById(rootView, id);
      if (settingsGroup == null) {
        break missingId;
      }

      id = R.id.top_border;
      LinearLayout topBorder = ViewBindings.findChildViewById(rootView, id);
      if (topBorder == null) {
        break missingId;
      }

      id = R.id.txtGroupName;
      TextView txtGroupName = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupName == null) {
        break missingId;
      }

      id = R.id.txtGroupSubtitle;
      TextView txtGroupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtGroupSubtitle == null) {
        break missingId;
      }

      return new SettingsGroupBinding(rootView, bottomBorder, settingsGroup, topBorder, txtGroupName,
          txtGroupSubtitle);
    }
    // id is the value assigned just before the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
