/*
 * Validates the seven-day schedule-items block. For each day, Monday through Sunday, it requires a
 * checkbox, a day label, a Flow and a time-frame view, plus one more Flow, days_flow. Only bind
 * creates instances, and the class has no inflate of its own, so the block is bound as part of an
 * already-inflated layout, as the weekly schedule binding does. All twenty-nine lookups must
 * succeed, but the constructor keeps only the root, so getRoot is the only view a caller can
 * reach.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.TimeFrameView;

public final class ScheduleItemsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Takes every looked-up view plus the root, cast again as recordingScheduleItems, but stores
   * only rootView.
   */
  private ScheduleItemsBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbxFri,
      @NonNull CheckBox cbxMon, @NonNull CheckBox cbxSat, @NonNull CheckBox cbxSun,
      @NonNull CheckBox cbxThu, @NonNull CheckBox cbxTue, @NonNull CheckBox cbxWed,
      @NonNull TextView dayLabelFri, @NonNull TextView dayLabelMon, @NonNull TextView dayLabelSat,
      @NonNull TextView dayLabelSun, @NonNull TextView dayLabelThu, @NonNull TextView dayLabelTue,
      @NonNull TextView dayLabelWed, @NonNull Flow daysFlow, @NonNull Flow friFlow,
      @NonNull Flow monFlow, @NonNull ConstraintLayout recordingScheduleItems,
      @NonNull Flow satFlow, @NonNull Flow sunFlow, @NonNull Flow thuFlow,
      @NonNull TimeFrameView timeFrameFri, @NonNull TimeFrameView timeFrameMon,
      @NonNull TimeFrameView timeFrameSat, @NonNull TimeFrameView timeFrameSun,
      @NonNull TimeFrameView timeFrameThu, @NonNull TimeFrameView timeFrameTue,
      @NonNull TimeFrameView timeFrameWed, @NonNull Flow tueFlow, @NonNull Flow wedFlow) {
    this.rootView = rootView;
  }

  /**
   * Returns the block's root, the only view reachable through this binding.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in alphabetical order of ID name, not by weekday, and that order decides which ID
   * the exception reports when several are missing.
   */
  @NonNull
  public static ScheduleItemsBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view; its ID goes into the exception.
    int id;
    missingId: {
      // Example: if cbx_tue and day_label_mon are both missing, cbx_tue is reached first and is
      // named in the message.
      id = R.id.cbx_fri;
      CheckBox cbxFri = ViewBindings.findChildViewById(rootView, id);
      if (cbxFri == null) {
        break missingId;
      }

      id = R.id.cbx_mon;
      CheckBox cbxMon = ViewBindings.findChildViewById(rootView, id);
      if (cbxMon == null) {
        break missingId;
      }

      id = R.id.cbx_sat;
      CheckBox cbxSat = ViewBindings.findChildViewById(rootView, id);
      if (cbxSat == null) {
        break missingId;
      }

      id = R.id.cbx_sun;
      CheckBox cbxSun = ViewBindings.findChildViewById(rootView, id);
      if (cbxSun == null) {
        break missingId;
      }

      id = R.id.cbx_thu;
      CheckBox cbxThu = ViewBindings.findChildViewById(rootView, id);
      if (cbxThu == null) {
        break missingId;
      }

      id = R.id.cbx_tue;
      CheckBox cbxTue = ViewBindings.findChildViewById(rootView, id);
      if (cbxTue == null) {
        break missingId;
      }

      id = R.id.cbx_wed;
      CheckBox cbxWed = ViewBindings.findChildViewById(rootView, id);
      if (cbxWed == null) {
        break missingId;
      }

      id = R.id.day_label_fri;
      TextView dayLabelFri = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelFri == null) {
        break missingId;
      }

      id = R.id.day_label_mon;
      TextView dayLabelMon = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelMon == null) {
        break missingId;
      }

      id = R.id.day_label_sat;
      TextView dayLabelSat = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelSat == null) {
        break missingId;
      }

      id = R.id.day_label_sun;
      TextView dayLabelSun = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelSun == null) {
        break missingId;
      }

      id = R.id.day_label_thu;
      TextView dayLabelThu = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelThu == null) {
        break missingId;
      }

      id = R.id.day_label_tue;
      TextView dayLabelTue = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelTue == null) {
        break missingId;
      }

      id = R.id.day_label_wed;
      TextView dayLabelWed = ViewBindings.findChildViewById(rootView, id);
      if (dayLabelWed == null) {
        break missingId;
      }

      id = R.id.days_flow;
      Flow daysFlow = ViewBindings.findChildViewById(rootView, id);
      if (daysFlow == null) {
        break missingId;
      }

      id = R.id.fri_flow;
      Flow friFlow = ViewBindings.findChildViewById(rootView, id);
      if (friFlow == null) {
        break missingId;
      }

      id = R.id.mon_flow;
      Flow monFlow = ViewBindings.findChildViewById(rootView, id);
      if (monFlow == null) {
        break missingId;
      }

      // This entry is not looked up. findChildViewById searches only below the given root, so the
      // root itself is used, cast to ConstraintLayout. A root of another type throws
      // ClassCastException here, before the Saturday flow is checked.
      ConstraintLayout recordingScheduleItems = (ConstraintLayout) rootView;

      id = R.id.sat_flow;
      Flow satFlow = ViewBindings.findChildViewById(rootView, id);
      if (satFlow == null) {
        break missingId;
      }

      id = R.id.sun_flow;
      Flow sunFlow = ViewBindings.findChildViewById(rootView, id);
      if (sunFlow == null) {
        break missingId;
      }

      id = R.id.thu_flow;
      Flow thuFlow = ViewBindings.findChildViewById(rootView, id);
      if (thuFlow == null) {
        break missingId;
      }

      id = R.id.time_frame_fri;
      // A view of another class under this ID fails the assignment with ClassCastException instead
      // of the missing-view error.
      TimeFrameView timeFrameFri = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameFri == null) {
        break missingId;
      }

      id = R.id.time_frame_mon;
      TimeFrameView timeFrameMon = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameMon == null) {
        break missingId;
      }

      id = R.id.time_frame_sat;
      TimeFrameView timeFrameSat = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameSat == null) {
        break missingId;
      }

      id = R.id.time_frame_sun;
      TimeFrameView timeFrameSun = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameSun == null) {
        break missingId;
      }

      id = R.id.time_frame_thu;
      TimeFrameView timeFrameThu = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameThu == null) {
        break missingId;
      }

      id = R.id.time_frame_tue;
      TimeFrameView timeFrameTue = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameTue == null) {
        break missingId;
      }

      id = R.id.time_frame_wed;
      TimeFrameView timeFrameWed = ViewBindings.findChildViewById(rootView, id);
      if (timeFrameWed == null) {
        break missingId;
      }

      // Because of the alphabetical order, tue_flow and wed_flow come after every time-frame view
      // and are the last two checks.
      id = R.id.tue_flow;
      Flow tueFlow = ViewBindings.findChildViewById(rootView, id);
      if (tueFlow == null) {
        break missingId;
      }

      id = R.id.wed_flow;
      Flow wedFlow = ViewBindings.findChildViewById(rootView, id);
      if (wedFlow == null) {
        break missingId;
      }

      // rootView is passed twice, once as the stored root and once as recordingScheduleItems; both
      // are the same object.
      return new ScheduleItemsBinding((ConstraintLayout) rootView, cbxFri, cbxMon, cbxSat, cbxSun,
          cbxThu, cbxTue, cbxWed, dayLabelFri, dayLabelMon, dayLabelSat, dayLabelSun, dayLabelThu,
          dayLabelTue, dayLabelWed, daysFlow, friFlow, monFlow, recordingScheduleItems, satFlow,
          sunFlow, thuFlow, timeFrameFri, timeFrameMon, timeFrameSat, timeFrameSun, timeFrameThu,
          timeFrameTue, timeFrameWed, tueFlow, wedFlow);
    }
    // When bind is called from the weekly binding, this exception propagates out of that bind too
    // and names an ID inside the items block, for example ":id/time_frame_sun".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
