/*
 * Declares the data-binding holder for the fragment_recording_settings layout. Its ScrollView root
 * contains an apply button, a schedule-configure button, a plan link, an archive-days label and a
 * RadioGroup of AppCompat radio buttons. A subclass passes the resolved views through the
 * protected constructor, which forwards the binding component, root and local field count to
 * ViewDataBinding. The static inflate methods hand the layout id to
 * ViewDataBinding.inflateInternal, which inflates the tree and returns the binding for it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

public abstract class FragmentRecordingSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button applyBtn;

  @NonNull
  public final TextView archiveDaysLabel;

  @NonNull
  public final RadioGroup checkGroup;

  @NonNull
  public final RadioButton configureScheduleBtn;

  @NonNull
  public final AppCompatRadioButton continuousRadio;

  @NonNull
  public final ScrollView fragmentRecordingRoot;

  @NonNull
  public final TextView managePlanBtn;

  @NonNull
  public final AppCompatRadioButton noRecordingRadio;

  @NonNull
  public final AppCompatRadioButton recordEventsRadio;

  @NonNull
  public final AppCompatRadioButton syncLocalRadio;

  @NonNull
  public final AppCompatRadioButton useScheduleRadio;

  /**
   * _localFieldCount is the number of observable fields ViewDataBinding tracks for this binding;
   * the subclass in this package passes 0.
   */
  protected FragmentRecordingSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button applyBtn, TextView archiveDaysLabel, RadioGroup checkGroup,
      RadioButton configureScheduleBtn, AppCompatRadioButton continuousRadio,
      ScrollView fragmentRecordingRoot, TextView managePlanBtn,
      AppCompatRadioButton noRecordingRadio, AppCompatRadioButton recordEventsRadio,
      AppCompatRadioButton syncLocalRadio, AppCompatRadioButton useScheduleRadio) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyBtn = applyBtn;
    this.archiveDaysLabel = archiveDaysLabel;
    this.checkGroup = checkGroup;
    this.configureScheduleBtn = configureScheduleBtn;
    this.continuousRadio = continuousRadio;
    this.fragmentRecordingRoot = fragmentRecordingRoot;
    this.managePlanBtn = managePlanBtn;
    this.noRecordingRadio = noRecordingRadio;
    this.recordEventsRadio = recordEventsRadio;
    this.syncLocalRadio = syncLocalRadio;
    this.useScheduleRadio = useScheduleRadio;
  }

  @NonNull
  public static FragmentRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, passing the component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept but deprecated; component is passed straight through to inflateInternal, and null is
   * accepted.
   */
  @Deprecated
  @NonNull
  public static FragmentRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the inflated layout is added to root; the result
    // is returned as this abstract type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_recording_settings, root, attachToRoot, component);
  }
}
