/*
 * Holds typed references to the views of camera_sticker_scanner, found once by id when bound.
 * inflate creates the layout and hands it to bind. bind looks up each required view in turn, binds
 * the included scanner page through CameraStickerScannerNormalBinding, and throws if any view is
 * absent. Callers reach the root through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

/**
 * View binding of camera_sticker_scanner: the toolbar, and a flipper between the scanner page
 * (child 0) and the onboarding composition (child 1).
 */
public final class CameraStickerScannerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewFlipper flipper;

  @NonNull
  public final CameraStickerScannerNormalBinding stateNormal;

  @NonNull
  public final ComposeView composeView;

  private CameraStickerScannerBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ViewFlipper flipper, @NonNull CameraStickerScannerNormalBinding stateNormal,
      @NonNull ComposeView composeView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.flipper = flipper;
    this.stateNormal = stateNormal;
    this.composeView = composeView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraStickerScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent so layout params come from it, but never attached here; attaching
    // happens only when asked and a parent exists.
    View root = inflater.inflate(R.layout.camera_sticker_scanner, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraStickerScannerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the missing view,
    // so the message after it names the first missing id in lookup order.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.flipper;
      ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
      if (flipper == null) {
        break missingId;
      }

      id = R.id.state_normal;
      View stateNormal = ViewBindings.findChildViewById(rootView, id);
      if (stateNormal == null) {
        break missingId;
      }
      // Bound before compose_view is sought, so a missing view inside the scanner page throws from
      // the nested bind with that page's id.
      CameraStickerScannerNormalBinding binding_stateNormal = CameraStickerScannerNormalBinding.bind(stateNormal);

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      // The root must be the layout's LinearLayout; any other view fails this cast.
      return new CameraStickerScannerBinding((LinearLayout) rootView, toolbar, flipper,
          binding_stateNormal, composeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
