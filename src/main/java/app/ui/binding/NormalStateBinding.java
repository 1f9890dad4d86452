/*
 * Binds the normal content of the events filter inside a ConstraintLayout: start and end range
 * labels, their two text labels, a types text block and a search button. bind checks all six views
 * in a fixed order and fails on the first missing one. The constructor keeps four of them and
 * renames the two range views. EventsFilterBinding also uses this class to bind its normal_state
 * child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.RangeLabelView;
import com.zentarix.client.simpleui.views.TextBlockView;

public final class NormalStateBinding {

  public final RangeLabelView endTimeConstraint;

  public final Button searchEventBtn;

  public final RangeLabelView startTimeConstraint;

  public final TextBlockView typesTextBlock;

  /**
   * The ...Lo parameters become endTimeConstraint and startTimeConstraint; the two text labels
   * must exist but are not kept.
   */
  private NormalStateBinding(ConstraintLayout rootView, TextView endDateLabel,
      RangeLabelView endTimeConstraintLo, Button searchEventBtn,
      TextView startFromLabel, RangeLabelView startTimeConstraintLo,
      TextBlockView typesTextBlock) {
    this.endTimeConstraint = endTimeConstraintLo;
    this.searchEventBtn = searchEventBtn;
    this.startTimeConstraint = startTimeConstraintLo;
    this.typesTextBlock = typesTextBlock;
  }

  public static NormalStateBinding bind(View rootView) {
    int id;
    // id always holds the last id searched, so after a break the message names exactly the view
    // that failed. For example, if only start_from_label is missing, the first three lookups pass
    // and the message reports start_from_label.
    missingId: {
      id = R.id.end_date_label;
      TextView endDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (endDateLabel == null) {
        break missingId;
      }

      id = R.id.end_time_constraint_lo;
      RangeLabelView endTimeConstraintLo = ViewBindings.findChildViewById(rootView, id);
      if (endTimeConstraintLo == null) {
        break missingId;
      }

      id = R.id.search_event_btn;
      Button searchEventBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchEventBtn == null) {
        break missingId;
      }

      id = R.id.start_from_label;
      TextView startFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (startFromLabel == null) {
        break missingId;
      }

      id = R.id.start_time_constraint_lo;
      RangeLabelView startTimeConstraintLo = ViewBindings.findChildViewById(rootView, id);
      if (startTimeConstraintLo == null) {
        break missingId;
      }

      id = R.id.types_text_block;
      TextBlockView typesTextBlock = ViewBindings.findChildViewById(rootView, id);
      if (typesTextBlock == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new NormalStateBinding((ConstraintLayout) rootView, endDateLabel, endTimeConstraintLo,
          searchEventBtn, startFromLabel, startTimeConstraintLo, typesTextBlock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
