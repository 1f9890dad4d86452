/*
 * Gives typed access to a FrameLayout-rooted editor row that holds one EditText. inflate
 * optionally attaches the row to a parent and then calls bind, which requires the editor child and
 * throws a NullPointerException naming its id if the child is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class OsdSettingsEditorBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final EditText editor;

  private OsdSettingsEditorBinding(@NonNull FrameLayout rootView, @NonNull EditText editor) {
    this.root = rootView;
    this.editor = editor;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static OsdSettingsEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the row root; attaching is done
    // explicitly, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.osd_settings_editor_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OsdSettingsEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editor;
      EditText editor = ViewBindings.findChildViewById(rootView, id);
      if (editor == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException at this cast.
      return new OsdSettingsEditorBinding((FrameLayout) rootView, editor);
    }
    // This point is reached only if the editor lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
