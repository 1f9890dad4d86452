/*
 * Declares the data-binding base for the fragment_recording_schedule_copying layout, exposing the
 * copy button, source day label, source time frame and the optional schedule items sub-binding.
 * The inflate methods delegate to ViewDataBinding.inflateInternal, which creates the layout and
 * returns the implementation class for it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.TimeFrameView;

public abstract class FragmentRecordingScheduleCopyingBinding extends ViewDataBinding {
  @NonNull
  public final Button copyBtn;

  @NonNull
  public final TextView dayLabelCopyFrom;

  /**
   * Nullable because the implementation passes null when the schedule_items view is absent from
   * the inflated layout.
   */
  @Nullable
  public final ScheduleItemsBinding scheduleItems;

  @NonNull
  public final TimeFrameView timeFrameCopyFrom;

  protected FragmentRecordingScheduleCopyingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button copyBtn, Flow copyFromFlow, TextView copyFromLabel,
      TextView copyToLabel, TextView dayLabelCopyFrom, ScheduleItemsBinding scheduleItems,
      ScrollView scheduleScroll, TimeFrameView timeFrameCopyFrom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.copyBtn = copyBtn;
    this.dayLabelCopyFrom = dayLabelCopyFrom;
    this.scheduleItems = scheduleItems;
    this.timeFrameCopyFrom = timeFrameCopyFrom;
  }

  @NonNull
  public static FragmentRecordingScheduleCopyingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component registered with DataBindingUtil and defers to the
    // four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecordingScheduleCopyingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal producing this layout's binding; root and attachToRoot
    // are passed through unchanged, so a null root with attachToRoot false leaves the view
    // detached.
    return (FragmentRecordingScheduleCopyingBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_recording_schedule_copying, root, attachToRoot, component);
  }
}
