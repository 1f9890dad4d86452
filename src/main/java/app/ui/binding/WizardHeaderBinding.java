/*
 * A ViewBinding that only wraps the root view it is given; bind looks nothing up and has no
 * failing path, so any view passed becomes the root.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the wizard header that wizard screens include; it looks up no views of its own.
 */
public final class WizardHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private WizardHeaderBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardHeaderBinding bind(@NonNull View rootView) {
    // NonNull is only an annotation; bind itself does no null check.
    return new WizardHeaderBinding(rootView);
  }
}
