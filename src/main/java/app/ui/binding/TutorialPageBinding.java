/*
 * Binds tutorial_2_page, a ConstraintLayout root holding a demo wrapper, header, image, image
 * wrapper, body text and two top texts. inflate creates the tree and passes it to bind, which
 * requires all seven children before constructing anything and then keeps the demo wrapper,
 * header, image and text as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;

import androidx.viewbinding.ViewBindings;

public final class TutorialPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tutorialDemoWrapper;

  @NonNull
  public final TextView tutorialHeader;

  @NonNull
  public final AppCompatImageView tutorialImage;

  @NonNull
  public final TextView tutorialText;

  /**
   * Only four of the seven child views become fields; the image wrapper and the two top texts must
   * still exist for bind to succeed.
   */
  private TutorialPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tutorialDemoWrapper, @NonNull TextView tutorialHeader,
      @NonNull AppCompatImageView tutorialImage, @NonNull FrameLayout tutorialImageWrapper,
      @NonNull TextView tutorialText, @NonNull TextView tutorialTopDemo,
      @NonNull TextView tutorialTopDesc) {
    this.rootView = rootView;
    this.tutorialDemoWrapper = tutorialDemoWrapper;
    this.tutorialHeader = tutorialHeader;
    this.tutorialImage = tutorialImage;
    this.tutorialText = tutorialText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static TutorialPageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params at inflation; the view is attached by hand below only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.tutorial_2_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialPageBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookup order is demo wrapper, header, image, image wrapper, text, top demo, top desc; the
    // first absent one ends the block, so a layout missing both header and text reports only the
    // header.
    missingId: {
      id = R.id.tutorial_demo_wrapper;
      // The lookup result is cast on assignment, so a view with this id that is not a
      // ConstraintLayout throws ClassCastException instead of taking the missing-id path.
      ConstraintLayout tutorialDemoWrapper = ViewBindings.findChildViewById(rootView, R.id.tutorial_demo_wrapper);
      if (tutorialDemoWrapper == null) {
        break missingId;
      }

      id = R.id.tutorial_header;
      TextView tutorialHeader = ViewBindings.findChildViewById(rootView, R.id.tutorial_header);
      if (tutorialHeader == null) {
        break missingId;
      }

      id = R.id.tutorial_image;
      AppCompatImageView tutorialImage = ViewBindings.findChildViewById(rootView, R.id.tutorial_image);
      if (tutorialImage == null) {
        break missingId;
      }

      id = R.id.tutorial_image_wrapper;
      FrameLayout tutorialImageWrapper = ViewBindings.findChildViewById(rootView, R.id.tutorial_image_wrapper);
      if (tutorialImageWrapper == null) {
        break missingId;
      }

      id = R.id.tutorial_text;
      TextView tutorialText = ViewBindings.findChildViewById(rootView, R.id.tutorial_text);
      if (tutorialText == null) {
        break missingId;
      }

      id = R.id.tutorial_top_demo;
      TextView tutorialTopDemo = ViewBindings.findChildViewById(rootView, R.id.tutorial_top_demo);
      if (tutorialTopDemo == null) {
        break missingId;
      }

      id = R.id.tutorial_top_desc;
      TextView tutorialTopDesc = ViewBindings.findChildViewById(rootView, R.id.tutorial_top_desc);
      if (tutorialTopDesc == null) {
        break missingId;
      }

      // The root cast requires the layout root to be a ConstraintLayout.
      return new TutorialPageBinding((ConstraintLayout) rootView, tutorialDemoWrapper, tutorialHeader,
          tutorialImage, tutorialImageWrapper, tutorialText, tutorialTopDemo, tutorialTopDesc);
    }
    // id holds the missing view's id, because a successful lookup always moves on to the next
    // assignment before the next search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
