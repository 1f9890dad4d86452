package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Concrete data binding for a card layout that has no bound variables. The public constructor lets
 * mapBindings collect the views into a 14-slot array, and the private constructor passes them by
 * slot index to ArchiveExportItemBinding. mDirtyFlags records pending work: invalidateAll sets it
 * and requests a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * non-zero. executeBindings only resets the flags and writes nothing to the views.
 */
public class CameraItemBindingImpl extends ArchiveExportItemBinding {

    /**
     * A null value here means the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each view id maps to its slot in the bindings array. Slots 1 to 13 are used here, and
        // slot 0 is left for the root card.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.camera_image, 1);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.error_overlay_text, 2);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.overlay_btn, 3);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.status_label, 4);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.dots_btn, 5);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.progress, 6);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.camera_info_block_barrier, 7);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.camera_info_block_start_size, 8);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.camera_name_text, 9);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.camera_name_block_barrier, 10);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.group_label, 11);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.time_frame_liner, 12);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.export_timeframe_label, 13);
    }
    @NonNull
    private final CardView mboundView0;

    public CameraItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 14 is the root's slot 0 plus the 13 views that have ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private CameraItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes its views in a different order from their slots; for example,
        // bindings[7], a Barrier, comes second. Each cast has to match the view type in the
        // layout, otherwise a ClassCastException is thrown. The 0 means there are no observable
        // local fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.Barrier) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Barrier) bindings[12]
            );
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        // The tag on the root card is cleared, and setRootTag then ties this binding to the root
        // view so that it can be looked up from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first binding pass.
        invalidateAll();
    }
    /**
     * Returns true for every variableId even though nothing is stored, so callers see every
     * variable as accepted.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables in this layout.
        return true;
    }


    @Override
    public void invalidateAll() {
        // mDirtyFlags is always read and written under this object's lock, which
        // hasPendingBindings and executeBindings also take.
        synchronized(this) {
                // The single bit 0x1 stands for "everything invalid", since the layout has no
                // variables to track one by one.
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

    /**
     * With no observed fields, no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    /**
     * mDirtyFlags starts as all ones and holds that value until the constructor calls
     * invalidateAll, which sets it to 0x1. Clearing it to 0 here is the whole binding pass.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
