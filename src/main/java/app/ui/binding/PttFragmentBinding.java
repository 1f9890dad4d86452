/*
 * Resolves the ptt_fragment layout's children into typed fields under a FrameLayout root. inflate
 * creates the tree and passes its root to bind, which checks six child ids in order and either
 * constructs the binding or throws for the first one missing. The buttons wrapper is required by
 * bind and passed to the constructor, but only the calling, cancel and retry buttons, the
 * container and the message text are kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.player.ptt.PttCallingButton;

public final class PttFragmentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PttCallingButton buttonCalling;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final ImageButton buttonRetry;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView messageText;

  private PttFragmentBinding(@NonNull FrameLayout rootView, @NonNull PttCallingButton buttonCalling,
      @NonNull Button buttonCancel, @NonNull ImageButton buttonRetry,
      @NonNull RelativeLayout container, @NonNull TextView messageText,
      @NonNull LinearLayout pttButtonsWrapper) {
    this.rootView = rootView;
    this.buttonCalling = buttonCalling;
    this.buttonCancel = buttonCancel;
    this.buttonRetry = buttonRetry;
    this.container = container;
    this.messageText = messageText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PttFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is nullable here, but with attachToParent true it must be non-null since addView is
    // then called on it; inflating with false returns the new root so bind gets that view.
    View root = inflater.inflate(R.layout.ptt_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PttFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Order matters for the error text: if both message_text and ptt_buttons_wrapper are absent,
    // id still holds message_text when the block is left, so only that one is named.
    missingId: {
      id = R.id.button_calling;
      PttCallingButton buttonCalling = (PttCallingButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonCalling == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      Button buttonCancel = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_retry;
      ImageButton buttonRetry = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ptt_buttons_wrapper;
      LinearLayout pttButtonsWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (pttButtonsWrapper == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout.
      return new PttFragmentBinding((FrameLayout) rootView, buttonCalling, buttonCancel, buttonRetry,
          container, messageText, pttButtonsWrapper);
    }
    // getResourceName converts the stored numeric id to its full resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
