/*
 * Gives typed access to the on-screen-display settings layout, a LinearLayout root with one
 * SettingsRecycler. Both inflate overloads end in bind, which looks up the recycler by id and
 * throws a NullPointerException naming the id if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.osd.SettingsRecycler;

public final class OsdSettingsBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final SettingsRecycler settingsRecycler;

  private OsdSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsRecycler settingsRecycler) {
    this.root = rootView;
    this.settingsRecycler = settingsRecycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static OsdSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload uses no parent, so the inflated root gets no layout params from a parent, and
    // it is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OsdSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.osd_settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OsdSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The SettingsRecycler is the only required child.
      id = R.id.settingsRecycler;
      SettingsRecycler settingsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (settingsRecycler == null) {
        break missingId;
      }

      return new OsdSettingsBinding((LinearLayout) rootView, settingsRecycler);
    }
    // This point is reached only when the recycler lookup fails, and the message carries the
    // resource name of the settingsRecycler id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
