/*
 * Gives typed access to the views of the archive export setup layout: its start and end date and
 * time pickers and its export button. inflate builds the view tree, optionally adds it to a
 * parent, and passes the root to bind. bind looks up each required child by id in a fixed order.
 * The first failed lookup leaves the labelled block and throws a NullPointerException naming that
 * id; if every lookup succeeds, bind returns a binding that holds the root and the five public
 * views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ArchiveExportSetupBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView endDateBtn;

  @NonNull
  public final TextView endTimeBtn;

  @NonNull
  public final TextView exportBtn;

  @NonNull
  public final TextView startDateBtn;

  @NonNull
  public final TextView startTimeBtn;

  private ArchiveExportSetupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout archiveExportLo, @NonNull TextView endDateBtn,
      @NonNull TextView endTimeBtn, @NonNull LinearLayout endTimeLo, @NonNull TextView exportBtn,
      @NonNull TextView startDateBtn, @NonNull TextView startTimeBtn,
      @NonNull TextView startTimeLabel, @NonNull LinearLayout startTimeLo) {
    this.root = rootView;
    this.endDateBtn = endDateBtn;
    this.endTimeBtn = endTimeBtn;
    this.exportBtn = exportBtn;
    this.startDateBtn = startDateBtn;
    this.startTimeBtn = startTimeBtn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ArchiveExportSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot set to false so that the returned view is the
    // layout's own root and not the parent; attaching is then done explicitly below.
    View root = inflater.inflate(R.layout.archive_export_setup_fragment, parent, false);
    if (attachToParent) {
      // Whenever attachToParent is true, parent must be non-null even though it is marked
      // @Nullable, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArchiveExportSetupBinding bind(@NonNull View rootView) {
    // id always holds the id of the most recent lookup, so after a break it names the view that
    // was missing.
    int id;
    // Any break out of this labelled block skips the return statement and falls through to the
    // error path below it.
    missingId: {
      // The root view is cast before any lookup takes place, so a root that is not a LinearLayout
      // fails with ClassCastException instead of the missing-view error.
      LinearLayout archiveExportLo = (LinearLayout) rootView;

      id = R.id.end_date_btn;
      TextView endDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (endDateBtn == null) {
        break missingId;
      }

      id = R.id.end_time_btn;
      TextView endTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (endTimeBtn == null) {
        break missingId;
      }

      id = R.id.end_time_lo;
      LinearLayout endTimeLo = ViewBindings.findChildViewById(rootView, id);
      if (endTimeLo == null) {
        break missingId;
      }

      id = R.id.export_btn;
      TextView exportBtn = ViewBindings.findChildViewById(rootView, id);
      if (exportBtn == null) {
        break missingId;
      }

      id = R.id.start_date_btn;
      TextView startDateBtn = ViewBindings.findChildViewById(rootView, id);
      if (startDateBtn == null) {
        break missingId;
      }

      id = R.id.start_time_btn;
      TextView startTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (startTimeBtn == null) {
        break missingId;
      }

      id = R.id.start_time_label;
      TextView startTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLabel == null) {
        break missingId;
      }

      id = R.id.start_time_lo;
      LinearLayout startTimeLo = ViewBindings.findChildViewById(rootView, id);
      if (startTimeLo == null) {
        break missingId;
      }

      // This line is reached only when all eight lookups have found their views.
      return new ArchiveExportSetupBinding((LinearLayout) rootView, archiveExportLo, endDateBtn,
          endTimeBtn, endTimeLo, exportBtn, startDateBtn, startTimeBtn, startTimeLabel,
          startTimeLo);
    }
    // getResourceName turns the numeric id into its full resource name. For example, if
    // end_time_btn is absent, the lookups stop right after end_date_btn and the message names
    // end_time_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
