/*
 * Holds typed references to the toolbar and the content frame of fragment_legal. inflate always
 * inflates unattached and, when asked, adds the root to parent itself before handing it to bind.
 * bind looks up both children by id and builds the binding only when both exist; otherwise it
 * throws, naming the first id it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

/**
 * Wraps fragment_legal: the toolbar and the content frame that hosts the preference list, under a
 * LinearLayout root.
 */
public final class FragmentLegalBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout content;

  private FragmentLegalBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.content = content;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLegalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the inflated root rather than parent, so bind
    // receives the LinearLayout itself.
    View root = inflater.inflate(R.layout.fragment_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLegalBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before it searches. Breaking out of this block therefore leaves id
    // naming the view that was not found, and the message below reports it by resource name.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The cast expects rootView to be the layout's LinearLayout root; a view of any other type
      // throws ClassCastException here.
      return new FragmentLegalBinding((LinearLayout) rootView, toolbar, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
