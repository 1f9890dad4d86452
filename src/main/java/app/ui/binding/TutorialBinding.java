/*
 * Gives typed access to the tutorial screen: a ConstraintLayout root with a ViewPager2, its
 * paginator, next, skip and single-login buttons, and left and right button wrappers. inflate
 * optionally attaches the root to a parent and then calls bind. bind looks up eleven children in a
 * fixed order, and all of them are required even though only seven are kept as public fields. The
 * first failed lookup leaves the labelled block, and a NullPointerException naming that id is
 * thrown; otherwise bind returns the binding with the root cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.ViewPagerPaginator;

public final class TutorialBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout tutorialButtonLeftWrapper;

  @NonNull
  public final ImageButton tutorialButtonNext;

  @NonNull
  public final FrameLayout tutorialButtonRightWrapper;

  @NonNull
  public final Button tutorialButtonSingleLogin;

  @NonNull
  public final TextView tutorialButtonSkip;

  @NonNull
  public final ViewPagerPaginator tutorialPaginator;

  @NonNull
  public final ViewPager2 tutorialViewPager;

  /**
   * The constructor receives every child that bind found but stores only the root and the seven
   * views that have public fields.
   */
  private TutorialBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout skipLayout, @NonNull Button tutorialButtonLeft,
      @NonNull FrameLayout tutorialButtonLeftWrapper, @NonNull ImageButton tutorialButtonNext,
      @NonNull Button tutorialButtonRight, @NonNull FrameLayout tutorialButtonRightWrapper,
      @NonNull Button tutorialButtonSingleLogin, @NonNull TextView tutorialButtonSkip,
      @NonNull ConstraintLayout tutorialButtonsLayout,
      @NonNull ViewPagerPaginator tutorialPaginator, @NonNull ViewPager2 tutorialViewPager) {
    this.root = rootView;
    this.tutorialButtonLeftWrapper = tutorialButtonLeftWrapper;
    this.tutorialButtonNext = tutorialButtonNext;
    this.tutorialButtonRightWrapper = tutorialButtonRightWrapper;
    this.tutorialButtonSingleLogin = tutorialButtonSingleLogin;
    this.tutorialButtonSkip = tutorialButtonSkip;
    this.tutorialPaginator = tutorialPaginator;
    this.tutorialViewPager = tutorialViewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent and no attachment, so the root's layout params are not
    // resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TutorialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the returned view is the tutorial layout's root; attaching
    // happens explicitly below.
    View root = inflater.inflate(R.layout.tutorial_2, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a break it still holds the id of the view
    // that was missing.
    int id;
    missingId: {
      id = R.id.skip_layout;
      // Lookups run in alphabetical order of id name. For example, a missing tutorial_button_next
      // is reported only after the skip layout and both left-side views have been found.
      ConstraintLayout skipLayout = ViewBindings.findChildViewById(rootView, id);
      if (skipLayout == null) {
        break missingId;
      }

      id = R.id.tutorial_button_left;
      Button tutorialButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonLeft == null) {
        break missingId;
      }

      id = R.id.tutorial_button_left_wrapper;
      FrameLayout tutorialButtonLeftWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonLeftWrapper == null) {
        break missingId;
      }

      id = R.id.tutorial_button_next;
      ImageButton tutorialButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonNext == null) {
        break missingId;
      }

      id = R.id.tutorial_button_right;
      Button tutorialButtonRight = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonRight == null) {
        break missingId;
      }

      id = R.id.tutorial_button_right_wrapper;
      FrameLayout tutorialButtonRightWrapper = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonRightWrapper == null) {
        break missingId;
      }

      // The single-login button is required here just like the navigation buttons; if it is
      // missing, bind fails even when every other view is present.
      id = R.id.tutorial_button_single_login;
      Button tutorialButtonSingleLogin = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonSingleLogin == null) {
        break missingId;
      }

      id = R.id.tutorial_button_skip;
      TextView tutorialButtonSkip = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonSkip == null) {
        break missingId;
      }

      // tutorial_buttons_layout must exist for bind to succeed, although the binding keeps no
      // field for it.
      id = R.id.tutorial_buttons_layout;
      ConstraintLayout tutorialButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tutorialButtonsLayout == null) {
        break missingId;
      }

      id = R.id.tutorial_paginator;
      ViewPagerPaginator tutorialPaginator = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPaginator == null) {
        break missingId;
      }

      // The pager is looked up last, so it is reached only when the ten lookups before it have
      // succeeded.
      id = R.id.tutorial_view_pager;
      ViewPager2 tutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialViewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eleven lookups succeed; a root of a
      // different type throws ClassCastException here.
      return new TutorialBinding((ConstraintLayout) rootView, skipLayout, tutorialButtonLeft,
          tutorialButtonLeftWrapper, tutorialButtonNext, tutorialButtonRight,
          tutorialButtonRightWrapper, tutorialButtonSingleLogin, tutorialButtonSkip,
          tutorialButtonsLayout, tutorialPaginator, tutorialViewPager);
    }
    // getResourceName turns the failing id into its full resource name. For instance, a missing
    // tutorial_paginator yields a message that ends in that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
