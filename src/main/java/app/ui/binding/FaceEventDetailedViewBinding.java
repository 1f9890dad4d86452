/*
 * Declares the view handles and the two layout variables of the face_event_detailed_view
 * data-binding layout, and leaves the variable setters to a concrete subclass such as
 * FaceEventListItemBinding. The constructor receives every mapped view but keeps only the ones
 * callers use: the barriers, the cards and the camera-name dot are accepted and then dropped.
 * Callers get an instance through inflate, which passes the layout id to
 * ViewDataBinding.inflateInternal. They then set the button visibility and click listener through
 * the abstract setters, which the subclass turns into a scheduled rebind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

public abstract class FaceEventDetailedViewBinding extends ViewDataBinding {
  public final TextView cameraName;

  public final TextView dateLabel;

  public final TextView description;

  public final ImageView eventFaceImageView;

  public final ProgressBar eventFaceProgress;

  public final AppCompatImageView listLabel;

  public final TextView listLabelName;

  public final ImageView matchedFaceImageView;

  public final ProgressBar matchedFaceProgress;

  public final TextView nameTextView;

  public final TextView urlTextView;

  public final ViewFlipper viewFlipper;

  public final Button watchRecordButton;

  /**
   * Holds the last value passed to setIsWatchButtonVisible; the subclass reads this field, not a
   * parameter, when its bindings execute.
   */
  protected boolean watchButtonVisible;

  /**
   * Holds the last listener passed to setOnWatchButtonClick; the subclass's click callback reads
   * it at click time, and it stays null until a listener is set.
   */
  protected View.OnClickListener watchButtonClickListener;

  /**
   * localFieldCount is the number of observable slots the subclass registers;
   * FaceEventListItemBinding passes 0 because neither variable is observable.
   */
  protected FaceEventDetailedViewBinding(
      Object bindingComponent,
      View view,
      int localFieldCount,
      Barrier barrier,
      TextView cameraNameView,
      ImageView cameraNameDot,
      TextView dateLabelView,
      TextView descriptionView,
      ImageView eventFaceImage,
      ProgressBar eventFaceProgressBar,
      CardView leftCard,
      AppCompatImageView listLabelView,
      TextView listLabelNameView,
      ImageView matchedFaceImage,
      ProgressBar matchedFaceProgressBar,
      Barrier nameAndUrlBarrier,
      TextView nameView,
      CardView rightCard,
      TextView urlView,
      ViewFlipper flipper,
      Button button) {
    super(bindingComponent, view, localFieldCount);
    this.cameraName = cameraNameView;
    this.dateLabel = dateLabelView;
    this.description = descriptionView;
    this.eventFaceImageView = eventFaceImage;
    this.eventFaceProgress = eventFaceProgressBar;
    this.listLabel = listLabelView;
    this.listLabelName = listLabelNameView;
    this.matchedFaceImageView = matchedFaceImage;
    this.matchedFaceProgress = matchedFaceProgressBar;
    this.nameTextView = nameView;
    this.urlTextView = urlView;
    this.viewFlipper = flipper;
    this.watchRecordButton = button;
  }

  /**
   * Uses the application-wide default binding component that DataBindingUtil holds, so no
   * component has to be passed in here.
   */
  public static FaceEventDetailedViewBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return FaceEventDetailedViewBinding.inflateInternal(
        inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FaceEventDetailedViewBinding inflateInternal(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
    // The cast holds only when the data-binding machinery maps this layout to a subclass of this
    // type; otherwise it throws ClassCastException.
    return (FaceEventDetailedViewBinding)
        ViewDataBinding.inflateInternal(
            inflater, R.layout.face_event_detailed_view, root, attachToRoot, component);
  }

  /**
   * The implementation stores the flag and schedules a rebind rather than changing the button
   * directly.
   */
  public abstract void setIsWatchButtonVisible(boolean watchButtonVisible);

  public abstract void setOnWatchButtonClick(View.OnClickListener onWatchButtonClick);
}
