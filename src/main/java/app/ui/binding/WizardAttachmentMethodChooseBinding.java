/*
 * Gives typed access to the wizard step where the user picks an attachment method
 * (wizard2_attachment_method_choose). It has a content-wrapping view pager with a page indicator,
 * a description text, and wired and wireless connection buttons arranged by a Flow helper, under a
 * LinearLayout root. Both inflate overloads lead to bind, which requires six children in a fixed
 * order. Only the root, the pager, and the two buttons are exposed, but every one of the six must
 * be present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.pageradapter.ContentWrappingViewPager;
import com.rd.PageIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class WizardAttachmentMethodChooseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentWrappingViewPager viewPager;

  @NonNull
  public final Button wiredConnectionButton;

  @NonNull
  public final Button wirelessConnectionButton;

  /**
   * Receives the Flow helper, the description text, and the page indicator, but stores only the
   * pager and the two connection buttons.
   */
  private WizardAttachmentMethodChooseBinding(@NonNull LinearLayout rootView,
      @NonNull Flow buttonFlow, @NonNull TextView descriptionTextView,
      @NonNull PageIndicatorView pageIndicator, @NonNull ContentWrappingViewPager viewPager,
      @NonNull Button wiredConnectionButton, @NonNull Button wirelessConnectionButton) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.wiredConnectionButton = wiredConnectionButton;
    this.wirelessConnectionButton = wirelessConnectionButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardAttachmentMethodChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardAttachmentMethodChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind can check the tree. attachToParent true adds the view afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.wizard2_attachment_method_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardAttachmentMethodChooseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID name.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID that failed, so
    // the message names it.
    missingId: {
      // The Flow helper is checked first. If it and the pager are both missing, only button_flow
      // is reported.
      id = R.id.button_flow;
      Flow buttonFlow = (Flow) ViewBindings.findChildViewById(rootView, id);
      if (buttonFlow == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.pageIndicator;
      // The page indicator must exist and be a PageIndicatorView, even though the binding does not
      // expose it.
      PageIndicatorView pageIndicator =
          (PageIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The pager is cast to ContentWrappingViewPager, so a plain ViewPager with this ID would
      // fail with a ClassCastException.
      ContentWrappingViewPager viewPager =
          (ContentWrappingViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.wiredConnectionButton;
      // The wired and wireless buttons are found separately, so each is reported by its own ID if
      // it is missing.
      Button wiredConnectionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (wiredConnectionButton == null) {
        break missingId;
      }

      id = R.id.wirelessConnectionButton;
      Button wirelessConnectionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (wirelessConnectionButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which is the type that getRoot returns.
      return new WizardAttachmentMethodChooseBinding((LinearLayout) rootView, buttonFlow,
          descriptionTextView, pageIndicator, viewPager, wiredConnectionButton,
          wirelessConnectionButton);
    }
    // For example, a missing wireless button gives "Missing required view with ID:
    // <package>:id/wirelessConnectionButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
