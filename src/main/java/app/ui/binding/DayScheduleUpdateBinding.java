/*
 * Abstract data-binding base for the day schedule update screen. It holds typed references to the
 * interval buttons, the recording-mode radio group and its options, the success and error images,
 * the message texts and the progress, range and time-frame views. Instances come only from
 * subclasses, because the constructor is protected. inflate delegates to
 * ViewDataBinding.inflateInternal, which inflates the schedule update layout and returns the
 * binding created for it, cast to this type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zentarix.client.simpleui.views.ProgressView;
import com.zentarix.client.simpleui.views.RangeLabelView;
import com.zentarix.client.simpleui.views.TimeFrameView;

public abstract class DayScheduleUpdateBinding extends ViewDataBinding {
  @NonNull
  public final Button addIntervalBtn;

  @NonNull
  public final Button applyIntervalBtn;

  @NonNull
  public final Button backEditingBtn;

  @NonNull
  public final RadioButton continuousRadio;

  @NonNull
  public final Button copyToOtherDaysBtn;

  @NonNull
  public final RadioButton disabledRadio;

  @NonNull
  public final ImageView errorImg;

  @NonNull
  public final TextView messageBody;

  @NonNull
  public final TextView messageTitle;

  @NonNull
  public final LinearLayout messagesFlow;

  @NonNull
  public final ProgressView progressView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RangeLabelView rangeView;

  @NonNull
  public final RadioButton recordEventsRadio;

  @NonNull
  public final ImageView successImg;

  @NonNull
  public final TimeFrameView timeFrameView;

  @NonNull
  public final Button tryAgainBtn;

  /**
   * The constructor receives every view in the layout. It stores only the ones that have public
   * fields and forwards the component, the root and the count of observed local fields to
   * ViewDataBinding.
   */
  protected DayScheduleUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addIntervalBtn, Button applyIntervalBtn, Button backEditingBtn,
      Flow bottomButtonsFlow, TextView chooseModeLabel, RadioButton continuousRadio,
      Button copyToOtherDaysBtn, RadioButton disabledRadio, View divider1, ImageView errorImg,
      Flow flow, TextView messageBody, TextView messageTitle, LinearLayout messagesFlow,
      ProgressView progressView, RadioGroup radioGroup, RangeLabelView rangeView,
      RadioButton recordEventsRadio, ImageView successImg, TimeFrameView timeFrameView,
      TextView timeRangeLabel, Button tryAgainBtn) {
    // super has to run first, since the final view fields can only be assigned after the base
    // class is set up.
    super(_bindingComponent, _root, _localFieldCount);
    this.addIntervalBtn = addIntervalBtn;
    this.applyIntervalBtn = applyIntervalBtn;
    this.backEditingBtn = backEditingBtn;
    this.continuousRadio = continuousRadio;
    this.copyToOtherDaysBtn = copyToOtherDaysBtn;
    this.disabledRadio = disabledRadio;
    this.errorImg = errorImg;
    this.messageBody = messageBody;
    this.messageTitle = messageTitle;
    this.messagesFlow = messagesFlow;
    this.progressView = progressView;
    this.radioGroup = radioGroup;
    this.rangeView = rangeView;
    this.recordEventsRadio = recordEventsRadio;
    this.successImg = successImg;
    this.timeFrameView = timeFrameView;
    this.tryAgainBtn = tryAgainBtn;
  }

  @NonNull
  public static DayScheduleUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This overload uses whatever component was registered as the default through DataBindingUtil;
    // that default may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that lets the caller pass an explicit binding component instead of the
   * default one.
   */
  @NonNull
  @Deprecated
  public static DayScheduleUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal looks up the binding for this layout id. If that binding is not a
    // DayScheduleUpdateBinding, the cast throws ClassCastException. attachToRoot is honoured by
    // the inflation itself, with no separate addView step.
    return ((DayScheduleUpdateBinding)ViewDataBinding.inflateInternal(inflater, com.extcam.cameraviewer.R.layout.fragment_day_schedule_update, root, attachToRoot, bindingComponent));
  }
}
