/*
 * Minimal binding for a FrameLayout: bind requires a non-null FrameLayout view and keeps no
 * reference to it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import java.util.Objects;

public final class FrameLayoutBinding {
  private FrameLayoutBinding(FrameLayout frameLayout) {
  }

  public static FrameLayoutBinding bind(View view) {
    return new FrameLayoutBinding((FrameLayout) Objects.requireNonNull(view, "rootView"));
  }
}
