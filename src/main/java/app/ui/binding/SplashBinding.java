/*
 * Binds the splash layout: a RelativeLayout with a background image, a logo and app version text.
 * inflate builds the tree, and bind checks the three children and treats the root itself as the
 * window background. Only the two images and the root remain available.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class SplashBinding {

  private final RelativeLayout rootView;

  public final AppCompatImageView splashImage;

  public final AppCompatImageView splashLogo;

  private SplashBinding(RelativeLayout rootView, AppCompatImageView splashImage,
      AppCompatImageView splashLogo, TextView txtAppVersion,
      RelativeLayout windowBackground) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.splashLogo = splashLogo;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies layout params and nothing is attached.
   */
  public static SplashBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SplashBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false and then adding by hand makes inflate return the new layout rather than the
    // parent.
    View root = inflater.inflate(R.layout.splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SplashBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.splash_image;
      AppCompatImageView splashImage = ViewBindings.findChildViewById(rootView, id);
      if (splashImage == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      AppCompatImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      // txtAppVersion must exist, but the binding does not keep it.
      id = R.id.txtAppVersion;
      TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtAppVersion == null) {
        break missingId;
      }

      // No lookup is needed because the root itself serves as windowBackground; the cast fails if
      // the layout root is not a RelativeLayout.
      RelativeLayout windowBackground = (RelativeLayout) rootView;

      return new SplashBinding((RelativeLayout) rootView, splashImage, splashLogo, txtAppVersion,
          windowBackground);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
