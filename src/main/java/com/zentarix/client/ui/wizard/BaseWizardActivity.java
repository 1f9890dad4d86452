/*
 * Base for wizard screens that builds each page through startWizard and walks back through the
 * activity stack during a fallback. startFallback records a target activity in the shared
 * WizardContext and finishes the current screen. Each screen that resumes afterwards runs
 * completeFallback and checkFallback in onResume, finishing itself until an instance of the target
 * resumes and clears the target. It also resolves the attachment method's scanning LED colour from
 * resource arrays indexed by LedColor ordinal. Before building content it checks the context and
 * restarts the wizard when the context is empty.
 */
package com.zentarix.client.ui.wizard;

import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.BaseToolbarActivity;
import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.CameraContextProvider;
import com.zentarix.client.utility.PermissionRequester;
import com.zentarix.sdk.network.data.v4.AttachmentMethod;
import com.zentarix.sdk.network.data.v4.LedColor;

import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

import locator.ServiceLocator;

import logging.Logger;

public abstract class BaseWizardActivity extends BaseToolbarActivity {

  /**
   * Used when the attachment method names no LED colour; valueOf throws when the class loads if
   * LedColor has no ORANGE constant.
   */
  private static final LedColor defaultLedColor = LedColor.valueOf("orange".toUpperCase());

  protected final Logger log = ServiceLocator.get(Logger.class);

  /**
   * True once all the views of the wizard page have been set up.
   */
  protected boolean contentReady;

  /**
   * Finishes this activity unless it is the pending fallback target.
   * Returns true if the activity was finished.
   */
  private boolean checkFallback() {
    WizardContext wizardContext = getWizardContext();
    if (wizardContext != null && wizardContext.getFallbackActivity() != null) {
      // True means this activity is not the target, so it finishes and the next activity down the
      // stack repeats this check in its own onResume.
      boolean isFallback = !wizardContext.getFallbackActivity().isInstance(this);
      if (isFallback) {
        log.debug("Fallback from: " + getClass().getSimpleName());
        finish();
      } else {
        log.debug("Fallback done on: " + getClass().getSimpleName());
        // Clearing the target ends the walk, so later resumes leave activities open.
        wizardContext.setFallbackActivity(null);
      }
      return isFallback;
    }
    return false;
  }

  private void startFallbackTo(final Class<?> fallback) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        log.debug("Started fallback to: " + fallback.getSimpleName());
        // Runs the first step of the walk on this activity; the rest happens as each activity
        // below resumes.
        getWizardContext().setFallbackActivity(fallback);
        checkFallback();
      }
    });
  }

  /**
   * Stops tracking when this activity is the wizard's return activity.
   */
  private void completeFallback() {
    WizardContext wizardContext = getWizardContext();
    if (wizardContext != null && wizardContext.getReturnActivity() != null && wizardContext.getReturnActivity().isInstance(this)) {
      wizardContext.stopTracking();
    }
  }

  /**
   * The current camera's context, which the wizard selects the attached camera in and the player
   * opens with.
   */
  protected CameraContextProvider getSharedSettings() {
    return ServiceLocator.get(CameraContextProvider.class);
  }

  protected int getLedColor() {
    // A method with no colour yields -1, so the default orange ordinal is used; the lookup relies
    // on the colour array listing entries in LedColor ordinal order.
    int index = getLedColorIndex();
    if (index == -1) {
      index = defaultLedColor.ordinal();
    }
    TypedArray typedArray = getResources().obtainTypedArray(R.array.wizard_scanning_led_color_colors);
    // getColor returns 0 when the entry at this index is not a colour.
    int result = typedArray.getColor(index, 0);
    typedArray.recycle();
    return result;
  }

  protected int getLedColorIndex() {
    int result = -1;
    AttachmentMethod method = getWizardContext().getAttachmentMethod();
    // -1 signals no attachment method or no colour; getLedColor maps it to the default.
    if (method == null)
      return -1;
    LedColor color = method.getScanningLedColor();
    if (color != null) {
      result = color.ordinal();
    }
    return result;
  }

  protected String getLedColorName(int colorIndex) {
    // colorIndex must be a valid index into the strings array, so a -1 from getLedColorIndex has
    // to be resolved by the caller first.
    String[] colors = getResources().getStringArray(R.array.wizard_scanning_led_color_strings);
    return colors[colorIndex];
  }

  protected boolean isKeyboardVisible(View rootView) {
    final Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);
    final DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

    final int MAGIC_NUMBER = 128;
    // Treats the keyboard as open when the visible frame ends more than 128 dp above the root
    // view's bottom; at density 2.0 that threshold is 256 px.
    int heightDiff = rootView.getBottom() - r.bottom;
    return heightDiff > MAGIC_NUMBER * metrics.density;
  }

  protected void restartWizard() {
    Toast.makeText(this, R.string.wizard_will_be_restarted, Toast.LENGTH_LONG).show();
    WizardNavigator.finishWizard(this,false, getCameraMapHolder(), getWizardContext(), getSharedSettings());
    // Marks the page as not built, so code checking contentReady can tell the restart has
    // happened.
    contentReady = false;
  }

  public void startFallback() {
    // Falls back to the context's target activity, finishing screens until an instance of it is on
    // top.
    WizardContext wizardContext = getWizardContext();
    wizardContext.stopTracking();
    startFallbackTo(wizardContext.getTargetActivity());
  }

  /**
   * Override this to setup wizard activity UI.
   */
  protected abstract void setupContent();

  protected void setWizardTitleRes(int resId) {
    setWizardTitle(getString(resId));
  }

  protected void setWizardTitle(CharSequence title) {
    startWizard(title, false);
  }

  protected void startWizard(CharSequence title, boolean withoutChecks) {
    // An empty context means the wizard state is gone, so the page is not built and the wizard
    // restarts; withoutChecks lets a screen skip this.
    if (!withoutChecks && getWizardContext().isEmpty()) {
      restartWizard();
    } else {
      AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this);
      AppUtils.ScreenOrientationLock.lockPortraitIfTv(this);
      initDefaultToolbar();
      setTitle(title);
      // The subclasses shown set their content view before calling startWizard, so setupContent
      // can find its views.
      setupContent();
      contentReady = true;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    log.debug("Fallback, activity resumed: " + getClass().getSimpleName());
    // completeFallback runs first, so reaching the return activity stops tracking before the
    // fallback target is checked.
    completeFallback();
    checkFallback();
  }
}
