/*
 * Binds the weekly recording-schedule screen. It inflates or accepts the view tree, checks that
 * seven required children exist, and exposes the three record text views plus a nested binding for
 * the schedule-items block. The nested block is bound through ScheduleItemsBinding.bind, so a
 * failure inside it surfaces here as that class's exception. getRoot returns the constraint layout
 * the tree was bound from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class RecordingScheduleWeekBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView recordContinuous;

  @NonNull
  public final TextView recordDisabled;

  @NonNull
  public final TextView recordEvents;

  /**
   * Holds the child binding built from the schedule_items view rather than the view itself; that
   * binding's getRoot returns the view.
   */
  @NonNull
  public final ScheduleItemsBinding scheduleItems;

  private RecordingScheduleWeekBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView copyToLabel, @NonNull Flow legendFlow, @NonNull TextView recordContinuous,
      @NonNull TextView recordDisabled, @NonNull TextView recordEvents,
      @NonNull ScheduleItemsBinding scheduleItems, @NonNull ScrollView scheduleScroll) {
    this.rootView = rootView;
    this.recordContinuous = recordContinuous;
    this.recordDisabled = recordDisabled;
    this.recordEvents = recordEvents;
    this.scheduleItems = scheduleItems;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingScheduleWeekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind receives its root; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_recording_schedule_week, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingScheduleWeekBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      id = R.id.copy_to_label;
      TextView copyToLabel = ViewBindings.findChildViewById(rootView, id);
      if (copyToLabel == null) {
        break missingId;
      }

      id = R.id.legend_flow;
      Flow legendFlow = ViewBindings.findChildViewById(rootView, id);
      if (legendFlow == null) {
        break missingId;
      }

      id = R.id.record_continuous;
      TextView recordContinuous = ViewBindings.findChildViewById(rootView, id);
      if (recordContinuous == null) {
        break missingId;
      }

      id = R.id.record_disabled;
      TextView recordDisabled = ViewBindings.findChildViewById(rootView, id);
      if (recordDisabled == null) {
        break missingId;
      }

      id = R.id.record_events;
      TextView recordEvents = ViewBindings.findChildViewById(rootView, id);
      if (recordEvents == null) {
        break missingId;
      }

      id = R.id.schedule_items;
      View scheduleItems = ViewBindings.findChildViewById(rootView, id);
      if (scheduleItems == null) {
        break missingId;
      }
      // The nested bind runs before schedule_scroll is checked, so a missing child inside the
      // items block is reported ahead of a missing scroll view.
      ScheduleItemsBinding binding_scheduleItems = ScheduleItemsBinding.bind(scheduleItems);

      id = R.id.schedule_scroll;
      ScrollView scheduleScroll = ViewBindings.findChildViewById(rootView, id);
      if (scheduleScroll == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise the cast throws ClassCastException.
      return new RecordingScheduleWeekBinding((ConstraintLayout) rootView, copyToLabel, legendFlow,
          recordContinuous, recordDisabled, recordEvents, binding_scheduleItems, scheduleScroll);
    }
    // For example, if record_events is absent, the message ends with ":id/record_events" and the
    // later IDs are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
