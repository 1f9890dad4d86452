/*
 * View binding for the motion detector settings screen: it inflates the motion_detector_settings
 * layout and resolves 13 required child views into final fields, with the root held as a
 * ScrollView. Both inflate overloads end in bind. bind looks up the children one at a time and
 * builds the binding only when every one of them is found. The instance holds no state beyond
 * these view references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;
import com.zentarix.client.widget.SettingsGroup;
import com.zentarix.client.widget.SettingsToggleItem;

import androidx.viewbinding.ViewBindings;

public final class MotionDetectorSettingsBinding {
  /**
   * Root of the inflated layout; every other field is a descendant of it, found by id.
   */
  private final ScrollView rootView;

  public final ImageView cameraPreview;

  public final AppCompatImageButton editMotionAreaButton;

  public final TextView emptyZonesLabel;

  public final SettingsToggleItem enableSwitch;

  public final SelectableGridView gridView;

  public final TextView previewErrorLabel;

  public final ProgressBar previewProgress;

  public final ConstraintLayout sensitivityLayout;

  public final ProgressBar sensitivityProgress;

  public final SeekBar sensitivitySeekBar;

  public final SettingsGroup sensitivityTitle;

  public final SettingsGroup zoneHeader;

  public final ConstraintLayout zoneLayout;

  /**
   * Only bind calls this, and only after each child argument has been checked to be non-null.
   */
  private MotionDetectorSettingsBinding(
      ScrollView scrollView,
      ImageView imageView,
      AppCompatImageButton appCompatImageButton,
      TextView textView,
      SettingsToggleItem settingsToggleItem,
      SelectableGridView selectableGridView,
      TextView errorTextView,
      ProgressBar progressBar,
      ConstraintLayout constraintLayout,
      ProgressBar sensitivityProgressBar,
      SeekBar seekBar,
      SettingsGroup settingsGroup,
      SettingsGroup zoneHeaderGroup,
      ConstraintLayout zoneConstraintLayout) {
    this.rootView = scrollView;
    this.cameraPreview = imageView;
    this.editMotionAreaButton = appCompatImageButton;
    this.emptyZonesLabel = textView;
    this.enableSwitch = settingsToggleItem;
    this.gridView = selectableGridView;
    this.previewErrorLabel = errorTextView;
    this.previewProgress = progressBar;
    this.sensitivityLayout = constraintLayout;
    this.sensitivityProgress = sensitivityProgressBar;
    this.sensitivitySeekBar = seekBar;
    this.sensitivityTitle = settingsGroup;
    this.zoneHeader = zoneHeaderGroup;
    this.zoneLayout = zoneConstraintLayout;
  }

  /**
   * viewIds is reassigned before each lookup, so when a lookup returns null it still holds the id
   * that failed. Lookups run in a fixed order and stop at the first miss: if previewErrorLabel is
   * missing, the exception names that id and the later ids are never searched.
   */
  public static MotionDetectorSettingsBinding bind(View view) {
    int viewIds = R.id.cameraPreview;
    ImageView cameraPreview = (ImageView) ViewBindings.findChildViewById(view, viewIds);
    if (cameraPreview != null) {
      viewIds = R.id.editMotionAreaButton;
      AppCompatImageButton editMotionAreaButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, viewIds);
      if (editMotionAreaButton != null) {
        viewIds = R.id.emptyZonesLabel;
        TextView emptyZonesLabel = (TextView) ViewBindings.findChildViewById(view, viewIds);
        if (emptyZonesLabel != null) {
          viewIds = R.id.enableSwitch;
          SettingsToggleItem settingsToggleItem = (SettingsToggleItem) ViewBindings.findChildViewById(view, viewIds);
          if (settingsToggleItem != null) {
            viewIds = R.id.gridView;
            SelectableGridView gridView = (SelectableGridView) ViewBindings.findChildViewById(view, viewIds);
            if (gridView != null) {
              viewIds = R.id.previewErrorLabel;
              TextView previewErrorLabel = (TextView) ViewBindings.findChildViewById(view, viewIds);
              if (previewErrorLabel != null) {
                viewIds = R.id.previewProgress;
                ProgressBar previewProgress = (ProgressBar) ViewBindings.findChildViewById(view, viewIds);
                if (previewProgress != null) {
                  viewIds = R.id.sensitivityLayout;
                  ConstraintLayout sensitivityLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, viewIds);
                  if (sensitivityLayout != null) {
                    viewIds = R.id.sensitivityProgress;
                    ProgressBar sensitivityProgress = (ProgressBar) ViewBindings.findChildViewById(view, viewIds);
                    if (sensitivityProgress != null) {
                      viewIds = R.id.sensitivitySeekBar;
                      SeekBar sensitivitySeekBar = (SeekBar) ViewBindings.findChildViewById(view, viewIds);
                      if (sensitivitySeekBar != null) {
                        viewIds = R.id.sensitivityTitle;
                        SettingsGroup sensitivityTitle = (SettingsGroup) ViewBindings.findChildViewById(view, viewIds);
                        if (sensitivityTitle != null) {
                          viewIds = R.id.zoneHeader;
                          SettingsGroup zoneHeader = (SettingsGroup) ViewBindings.findChildViewById(view, viewIds);
                          if (zoneHeader != null) {
                            viewIds = R.id.zoneLayout;
                            ConstraintLayout zoneLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, viewIds);
                            if (zoneLayout != null) {
                              // The root is cast to ScrollView only at this point, so a root of
                              // another type throws ClassCastException even after every child was
                              // found.
                              return new MotionDetectorSettingsBinding((ScrollView) view, cameraPreview, editMotionAreaButton, emptyZonesLabel, settingsToggleItem, gridView, previewErrorLabel, previewProgress, sensitivityLayout, sensitivityProgress, sensitivitySeekBar, sensitivityTitle, zoneHeader, zoneLayout);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only after a lookup returned null; getResourceName turns the failed id into its
    // resource name for the message.
    String resourceName = view.getResources().getResourceName(viewIds);
    // A missing view is reported by throwing instead of returning null, so a caller never receives
    // a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static MotionDetectorSettingsBinding inflate(LayoutInflater inflater) {
    // The null parent means the layout root's layout parameters are not resolved against any
    // parent, and nothing gets attached.
    return MotionDetectorSettingsBinding.inflate(inflater, null, false);
  }

  public static MotionDetectorSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false and then adds the view by hand, so the returned root is the
    // layout itself and not the parent. When attachToParent is true, parent has to be non-null or
    // addView throws.
    View view = inflater.inflate(R.layout.motion_detector_settings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return MotionDetectorSettingsBinding.bind(view);
  }

  /**
   * Returns the ScrollView root, which is the view a caller attaches or sets as content.
   */
  public ScrollView getRootView() {
    return rootView;
  }
}
