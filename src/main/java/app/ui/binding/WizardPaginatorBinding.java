/*
 * Checks that a paginator view is given and that it is a LinearLayout, then wraps it. The
 * resulting binding exposes no fields and no root accessor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class WizardPaginatorBinding {
  private WizardPaginatorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout wizard2PaginatorLayout) {
  }

  @NonNull
  public static WizardPaginatorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout wizard2PaginatorLayout = (LinearLayout) rootView;

    return new WizardPaginatorBinding((LinearLayout) rootView, wizard2PaginatorLayout);
  }
}
