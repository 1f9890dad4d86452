/*
 * Binds fragment_email_confirmation_message, a CardView holding a disclaimer text and a resend
 * button. inflate builds the tree and delegates to bind, which resolves both children by id before
 * any binding object exists, so a returned binding always holds all three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class EmailConfirmationMessageBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView emailConfirmationDisclaimerText;

  @NonNull
  public final Button emailConfirmationResend;

  private EmailConfirmationMessageBinding(@NonNull CardView rootView,
      @NonNull TextView emailConfirmationDisclaimerText,
      @NonNull Button emailConfirmationResend) {
    this.rootView = rootView;
    this.emailConfirmationDisclaimerText = emailConfirmationDisclaimerText;
    this.emailConfirmationResend = emailConfirmationResend;
  }

  @NonNull
  public CardView getRootView() {
    return rootView;
  }

  @NonNull
  public static EmailConfirmationMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here; in that case attachToParent must be false, because the branch below
    // calls addView on parent.
    View root = inflater.inflate(R.layout.fragment_email_confirmation_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmailConfirmationMessageBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order and stop at the first null; the disclaimer text is checked before
    // the resend button, so if both are missing only the disclaimer id is reported.
    missingId: {
      id = R.id.email_confirmation_disclaimer_text;
      TextView emailConfirmationDisclaimerText = ViewBindings.findChildViewById(rootView, R.id.email_confirmation_disclaimer_text);
      if (emailConfirmationDisclaimerText == null) {
        break missingId;
      }

      id = R.id.email_confirmation_resend;
      Button emailConfirmationResend = ViewBindings.findChildViewById(rootView, R.id.email_confirmation_resend);
      if (emailConfirmationResend == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a CardView.
      return new EmailConfirmationMessageBinding((CardView) rootView, emailConfirmationDisclaimerText,
          emailConfirmationResend);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
