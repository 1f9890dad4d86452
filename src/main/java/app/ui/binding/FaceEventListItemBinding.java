/*
 * Concrete data binding for the face event layout, driving one behaviour: the visibility and click
 * handling of the watch-record button. Construction maps the layout's views into a 19-slot array,
 * hands them to the base class, binds the included frame layout and creates a single click
 * callback. Both setters store their value, set a dirty bit and request a rebind. executeBindings
 * then clears the bits under the lock and applies only what changed. Clicks pass through the
 * shared OnClickListener callback into onClick, which forwards them to whichever listener is
 * current at that moment.
 */
package app.ui.binding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

import callback.OnClickListener;
import ui.facenotify.FaceEventBindings;

public class FaceEventListItemBinding extends FaceEventDetailedViewBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots in the bindings array. Slots 0 to 2 are missing from this map
        // because those views are found through their binding tags. The highest slot is 18, which
        // is why mapBindings is asked for 19 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.left_card, 3);
        sViewsWithIds.put(R.id.eventFaceImageView, 4);
        sViewsWithIds.put(R.id.eventFaceProgress, 5);
        sViewsWithIds.put(R.id.right_card, 6);
        sViewsWithIds.put(R.id.matchedFaceImageView, 7);
        sViewsWithIds.put(R.id.matchedFaceProgress, 8);
        sViewsWithIds.put(R.id.listLabel, 9);
        sViewsWithIds.put(R.id.listLabelName, 10);
        sViewsWithIds.put(R.id.nameTextView, 11);
        sViewsWithIds.put(R.id.urlTextView, 12);
        sViewsWithIds.put(R.id.name_and_url_barrier, 13);
        sViewsWithIds.put(R.id.description, 14);
        sViewsWithIds.put(R.id.barrier, 15);
        sViewsWithIds.put(R.id.cameraName, 16);
        sViewsWithIds.put(R.id.cameraNameDot, 17);
        sViewsWithIds.put(R.id.dateLabel, 18);
    }
    // listeners
    private final View.OnClickListener watchButtonCallback;

    public FaceEventListItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FaceEventListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields because neither variable is LiveData or Observable. The
        // arguments follow the base constructor's order, not slot order: slot 15 (the barrier)
        // comes first and slots 0 and 1 (the flipper and the button) come last.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.Barrier) bindings[15]
                , (android.widget.TextView) bindings[16]
                , (android.widget.ImageView) bindings[17]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[14]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ProgressBar) bindings[5]
                , (androidx.cardview.widget.CardView) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
                , (android.widget.TextView) bindings[10]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ProgressBar) bindings[8]
                , (androidx.constraintlayout.widget.Barrier) bindings[13]
                , (android.widget.TextView) bindings[11]
                , (androidx.cardview.widget.CardView) bindings[6]
                , (android.widget.TextView) bindings[12]
                , (android.widget.ViewFlipper) bindings[0]
                , (android.widget.Button) bindings[1]
                );
        // Slot 2 can be absent from the inflated hierarchy, and FrameLayoutBinding.bind rejects
        // null, so the check keeps construction from throwing.
        if (bindings[2] != null) {
            FrameLayoutBinding.bind((View) bindings[2]);
        }
        // The binding tags were needed only by mapBindings to find these views, so they are
        // cleared; setRootTag then marks the root as belonging to this binding.
        this.viewFlipper.setTag(null);
        this.watchRecordButton.setTag(null);
        setRootTag(root);
        // One callback with source id 1 is created once and reads the current listener at click
        // time. Replacing the listener therefore needs no re-install, and flag 0x1 drives no view
        // update in executeBindings().
        watchButtonCallback = new OnClickListener(this, 1);
        // Sets the full-refresh bit, so the first pass both installs the callback and applies the
        // visibility.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit reports pending work until the next pass clears it, including 0x1, which
            // executeBindings never acts on.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for variable ids this layout does not declare, so the caller knows the
        // value was not taken. A null Boolean becomes false through safeUnbox.
        if (com.zentarix.client.BR.isWatchButtonVisible == variableId) {
            setIsWatchButtonVisible(safeUnbox((Boolean) variable));
        } else if (com.zentarix.client.BR.onWatchButtonClick == variableId) {
            setOnWatchButtonClick((android.view.View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, which drops earlier bits. This does no harm because 0x4
            // alone falls inside both the 0x4 and the 0x6 masks, so both branches of
            // executeBindings run.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the count is 0), so there is never a field change
        // that needs a rebind.
        return false;
    }
    @Override
    public void setIsWatchButtonVisible(boolean theWatchButtonVisible) {
        this.watchButtonVisible = theWatchButtonVisible;
        synchronized (this) {
            // Bit 0x2 falls only inside the 0x6 mask, so the next pass reapplies the visibility
            // and leaves the click callback alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setOnWatchButtonClick(View.OnClickListener theWatchButtonClickListener) {
        this.watchButtonClickListener= theWatchButtonClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes a snapshot of the bits and resets them under the lock. A setter that runs
            // during this pass sets fresh bits and schedules another pass, so its change is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean watchButtonVisible = this.watchButtonVisible;
        // Only a full invalidation installs the callback; the callback object never changes, so
        // installing it once is enough.
        if ((dirtyFlags & 0x4L) != 0) {
            this.watchRecordButton.setOnClickListener(watchButtonCallback);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Example: after setIsWatchButtonVisible(false) the flags are 0x2, and 0x2 & 0x6 is
            // nonzero, so the button gets the visibility FaceEventBindings chooses for false.
            this.watchRecordButton.setVisibility(FaceEventBindings.visibilityOf(watchButtonVisible));
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        android.view.View.OnClickListener watchButtonCallbackClickListener = watchButtonClickListener;
        // watchButtonCallbackClickListener != null
        boolean watchButtonCallbackClickListenerJavaLangObjectNull = false;

        // sourceId is not checked because the only callback created carries id 1. When no listener
        // has been set, a click does nothing.
        watchButtonCallbackClickListenerJavaLangObjectNull = (watchButtonCallbackClickListener) != (null);
        if (watchButtonCallbackClickListenerJavaLangObjectNull) {
            watchButtonCallbackClickListener.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onWatchButtonClick
        flag 1 (0x2L): isWatchButtonVisible
        flag 2 (0x4L): null
    flag mapping end*/
}
