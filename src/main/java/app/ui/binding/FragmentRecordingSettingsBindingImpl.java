/*
 * Concrete binding for fragment_recording_settings, with no variables or expressions to evaluate.
 * The static table maps ten child ids to slots 1 to 10, and mapBindings fills an 11-slot array
 * with slot 0 for the untagged root ScrollView. The private constructor passes those slots to the
 * abstract parent in its parameter order. A single dirty-flag field, written under the instance
 * lock, records whether a rebind is pending: invalidateAll sets it and executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

public class FragmentRecordingSettingsBindingImpl extends FragmentRecordingSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers are positions in the array mapBindings returns. The constructor below reads
        // exactly these indices, so changing one here needs the matching cast changed there.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.archive_days_label, 1);
        sViewsWithIds.put(R.id.manage_plan_btn, 2);
        sViewsWithIds.put(R.id.check_group, 3);
        sViewsWithIds.put(R.id.no_recording_radio, 4);
        sViewsWithIds.put(R.id.record_events_radio, 5);
        sViewsWithIds.put(R.id.continuous_radio, 6);
        sViewsWithIds.put(R.id.sync_local_radio, 7);
        sViewsWithIds.put(R.id.use_schedule_radio, 8);
        sViewsWithIds.put(R.id.configure_schedule_btn, 9);
        sViewsWithIds.put(R.id.apply_btn, 10);
    }

    public FragmentRecordingSettingsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array length: the root at index 0 plus the ten ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentRecordingSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields, since nothing in this layout is observed. Arguments follow the parent
        // constructor's order; for example, applyBtn is bindings[10] because apply_btn was put at
        // slot 10.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RadioGroup) bindings[3]
            , (android.widget.RadioButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[6]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[8]
            );
        // Clears the root view's tag, then setRootTag attaches this binding to the root view.
        this.fragmentRecordingRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Returning true reports every variable id as accepted, even though none is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables in this layout.
        return true;
    }


    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that invalidateAll and executeBindings use to write the flag.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever marks the binding dirty.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
