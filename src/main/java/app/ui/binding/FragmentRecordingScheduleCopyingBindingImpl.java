/*
 * Implements the schedule-copying binding for a layout with no data variables. The constructor
 * asks mapBindings for a ten-slot array, passes typed slots up to the base class, clears the tags
 * on the root and copy-from container, and schedules a first rebind. Dirty tracking uses one long:
 * invalidateAll sets it, hasPendingBindings reads it and executeBindings clears it, each under the
 * object's lock.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.extcam.cameraviewer.R;

public class FragmentRecordingScheduleCopyingBindingImpl extends FragmentRecordingScheduleCopyingBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps view ids to slots 2 through 9; slots 0 and 1 are not listed here and are filled by
    // mapBindings from the tags on the root layout and the copy-from container.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.schedule_items, 2);
    sViewsWithIds.put(R.id.copy_from_label, 3);
    sViewsWithIds.put(R.id.day_label_copy_from, 4);
    sViewsWithIds.put(R.id.time_frame_copy_from, 5);
    sViewsWithIds.put(R.id.copy_from_flow, 6);
    sViewsWithIds.put(R.id.copy_to_label, 7);
    sViewsWithIds.put(R.id.schedule_scroll, 8);
    sViewsWithIds.put(R.id.copy_btn, 9);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
  @NonNull
  private final android.widget.LinearLayout copyFromContainer;

  public FragmentRecordingScheduleCopyingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots cover the highest index used, 9, plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private FragmentRecordingScheduleCopyingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 2 may be null when the layout lacks schedule_items, in which case no sub-binding is
    // created and the base field stays null.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[9]
        , (androidx.constraintlayout.helper.widget.Flow) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , bindings[2] != null ? ScheduleItemsBinding.bind((android.view.View) bindings[2]) : null
        , (android.widget.ScrollView) bindings[8]
        , (com.zentarix.client.simpleui.views.TimeFrameView) bindings[5]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.copyFromContainer = (android.widget.LinearLayout) bindings[1];
    this.copyFromContainer.setTag(null);
    // setRootTag stores this binding on the root so DataBindingUtil can find it from the view.
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
      // No variables in this layout.
      return true;
  }


  public void invalidateAll() {
    synchronized(this) {
        // One bit is enough with no variables. requestRebind() is called after the lock is released.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
