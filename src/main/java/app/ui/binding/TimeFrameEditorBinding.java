/*
 * Data binding for a layout with a ScrollView root and twenty-two further views that are passed to
 * the superclass constructor. The static map gives each view id a slot, mapBindings fills an array
 * of 23 views from it, and the private constructor casts each slot to the type the superclass
 * expects. mDirtyFlags tracks whether a rebind is pending: construction sets it, executeBindings
 * clears it and hasPendingBindings reads it, always under the instance lock.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.extcam.cameraviewer.R;

public class TimeFrameEditorBinding extends DayScheduleUpdateBinding {

    // region VIEWS BINDING

    @Nullable

    private static final IncludedLayouts sIncludes = null;

    /**
     * Slot numbers run from 1 to 22; slot 0 is left for the root, which the private constructor
     * reads back as the ScrollView.
     */
    @Nullable

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {

        sViewsWithIds.put(R.id.time_frame, 1);

        sViewsWithIds.put(R.id.divider_1, 2);

        sViewsWithIds.put(R.id.time_range_label, 3);

        sViewsWithIds.put(R.id.range, 4);

        sViewsWithIds.put(R.id.choose_mode_label, 5);

        sViewsWithIds.put(R.id.radio_group, 6);

        sViewsWithIds.put(R.id.disabled_radio_btn, 7);

        sViewsWithIds.put(R.id.continuous_radio_btn, 8);

        sViewsWithIds.put(R.id.record_events_radio_btn, 9);

        sViewsWithIds.put(R.id.messages_flow, 10);

        sViewsWithIds.put(R.id.success_img, 11);

        sViewsWithIds.put(R.id.error_img, 12);

        sViewsWithIds.put(R.id.progress_view, 13);

        sViewsWithIds.put(R.id.message_title, 14);

        sViewsWithIds.put(R.id.message_body, 15);

        sViewsWithIds.put(R.id.items, 16);

        sViewsWithIds.put(R.id.bottom_buttons, 17);

        sViewsWithIds.put(R.id.try_again, 18);

        sViewsWithIds.put(R.id.apply_interval, 19);

        sViewsWithIds.put(R.id.add_interval, 20);

        sViewsWithIds.put(R.id.copy_to_other_days, 21);

        sViewsWithIds.put(R.id.back_editing, 22);

    }

    // views

    @NonNull

    private final ScrollView scrollRoot;

    // endregion

    // region LIFECYCLE

    public TimeFrameEditorBinding(DataBindingComponent bindingComponent, View root) {

        // 23 is the array size, covering slot 0 for the root plus slots 1 through 22 from the map;
        // sIncludes is null because the layout includes no other layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));

    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables in this layout.
        return true;
    }


    /**
     * Marks everything dirty under the lock, then asks the framework to schedule executeBindings.
     */
    public void invalidateAll() {

        synchronized (this) {

            mDirtyFlags = 1;

        }

        requestRebind();

    }

    @Override

    protected void executeBindings() {

        // With no variables or observed fields, executing bindings only clears the dirty flag,
        // which makes hasPendingBindings return false.
        synchronized (this) {

            mDirtyFlags = 0;

        }

    }

    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            return mDirtyFlags != 0;

        }

    }

    // endregion

    // Non-zero while a rebind is pending.

    private long mDirtyFlags = -1;

    /**
     * Arguments follow the superclass parameter order, not slot order: the first view passed is
     * slot 20 and the last is slot 18, so any change on either side means rechecking every cast.
     */
    private TimeFrameEditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        super(bindingComponent, root, 0

                , (android.widget.Button) bindings[20]

                , (android.widget.Button) bindings[19]

                , (android.widget.Button) bindings[22]

                , (androidx.constraintlayout.helper.widget.Flow) bindings[17]

                , (android.widget.TextView) bindings[5]

                , (android.widget.RadioButton) bindings[8]

                , (android.widget.Button) bindings[21]

                , (android.widget.RadioButton) bindings[7]

                , (android.view.View) bindings[2]

                , (android.widget.ImageView) bindings[12]

                , (androidx.constraintlayout.helper.widget.Flow) bindings[16]

                , (android.widget.TextView) bindings[15]

                , (android.widget.TextView) bindings[14]

                , (android.widget.LinearLayout) bindings[10]

                , (com.zentarix.client.simpleui.views.ProgressView) bindings[13]

                , (android.widget.RadioGroup) bindings[6]

                , (com.zentarix.client.simpleui.views.RangeLabelView) bindings[4]

                , (android.widget.RadioButton) bindings[9]

                , (android.widget.ImageView) bindings[11]

                , (com.zentarix.client.simpleui.views.TimeFrameView) bindings[1]

                , (android.widget.TextView) bindings[3]

                , (android.widget.Button) bindings[18]

        );

        this.scrollRoot = (android.widget.ScrollView) bindings[0];

        this.scrollRoot.setTag(null);

        // setRootTag links this binding to the root view so it can be found from the view later;
        // invalidateAll then moves mDirtyFlags from its initial -1 to 1 and requests the first
        // rebind.
        setRootTag(root);

        invalidateAll();

    }

    @Override

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;

    }

}
