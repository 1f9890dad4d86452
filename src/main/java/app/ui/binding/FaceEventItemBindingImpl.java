/*
 * Implements the face event row binding. The two setters store their value, set a bit in
 * mDirtyFlags and request a rebind; executeBindings later copies the stored notification into the
 * row's views. The flags are guarded by synchronizing on this: bit 1 marks a new notification, bit
 * 2 a new listener, and bit 4 the full bind that invalidateAll requests from the constructor.
 * Clicks on the whole row go through clickCallback to onClick.
 */
package app.ui.binding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;

import callback.OnClickListener;
import com.zentarix.client.utility.kt.ViewTextUtilsKt;
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification;
import ui.facenotify.FaceEventBindings;
import app.facerecognition.ui.FaceRecognitionAdapter.ItemClickListener;

public class FaceEventItemBindingImpl extends FaceEventItemBinding implements OnClickListener.Listener {

    private static final IncludedLayouts sIncludes = null;

    /**
     * Maps the two views found by id rather than by binding tag to slots 9 and 10 of the 11-entry
     * array that the constructor receives.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private final ConstraintLayout faceEventLayout;

    private final View.OnClickListener clickCallback;
    /**
     * All bits stay set until invalidateAll replaces them with 4.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.faceImageLayout, 9);
        sViewsWithIds.put(com.extcam.cameraviewer.R.id.faceProgress, 10);
    }

    public FaceEventItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FaceEventItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices into the mapped array decide which view becomes each field, so changing them
        // swaps views silently. Slot 0 is the root ConstraintLayout.
        super(bindingComponent, root, 0, (TextView) bindings[7], (TextView) bindings[6], (CardView) bindings[9], (ImageView) bindings[2], (View) bindings[1], (ProgressBar) bindings[10], (AppCompatImageView) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[8]);
        this.cameraName.setTag(null);
        this.descriptionText.setTag(null);
        this.faceImage.setTag(null);
        this.faceMark.setTag(null);
        this.listLabel.setTag(null);
        this.listLabelName.setTag(null);
        this.faceEventLayout = (ConstraintLayout) bindings[0];
        this.faceEventLayout.setTag(null);
        this.nameText.setTag(null);
        this.timeText.setTag(null);
        setRootTag(root);
        this.clickCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void setFaceNotification(FaceNotification faceNotification) {
        this.faceNotification = faceNotification;
        synchronized (this) {
            // The flags are locked because executeBindings reads and clears them under the same
            // lock. A change made during a rebind is therefore either consumed by that pass or
            // left for the next one.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        synchronized (this) {
            // Bit 2 is recorded, but executeBindings never tests it. onClick reads the listener
            // field at click time, so a new listener takes effect without refreshing any view.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.zentarix.client.BR.faceNotification == variableId) {
            setFaceNotification((com.zentarix.client.ui.facerecognition.repository.local.FaceNotification) variable);
        } else if (com.zentarix.client.BR.onItemClickListener == variableId) {
            setOnItemClickListener((app.facerecognition.ui.FaceRecognitionAdapter.ItemClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned, not OR-ed, so pending bits 1 and 2 and the initial -1 are
            // replaced. The mask 5 used in executeBindings includes bit 4, so the notification is
            // still applied.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg) {
        ItemClickListener onItemClickListener = this.onItemClickListener;
        FaceNotification faceNotification = this.faceNotification;

        boolean onItemClickListener1 = onItemClickListener != null;
        // With no listener set, the click is dropped. Otherwise the listener receives the
        // notification bound at click time, which may be null.
        if (onItemClickListener1) {
            onItemClickListener.onItemClick(faceNotification);
        }
    }

    @Override
    protected void executeBindings() {
        String cameraName = null;
        String descriptionText = null;
        int listLabelBooleanVisible = 0;
        String listLabelListLabel = null;
        String nameText = null;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        FaceNotification notification = this.faceNotification;
        // bits 1 (notification) and 4 (initial bind) refresh the item's views
        long notificationFlags = dirtyFlags & 5L;
        // If the flags are set but the notification is null, every local keeps its default. The
        // texts are then cleared, the mark is hidden and gallery colour 0 is passed on.
        if (notificationFlags != 0L && notification != null) {
            listLabelListLabel = notification.getGalleryName();
            nameText = notification.getPersonDescription();
            cameraName = notification.getCameraName();
            descriptionText = notification.getEventImageUrl();
            listLabelBooleanVisible = notification.getGalleryColor();
        }

        if (notificationFlags != 0L) {
            TextViewBindingAdapter.setText(this.cameraName, cameraName);
            // The descriptionText view shows the person description held in the local nameText.
            // The local descriptionText holds the event image URL, which goes to loadImage.
            TextViewBindingAdapter.setText(this.descriptionText, nameText);
            FaceEventBindings.loadImage(this.faceImage, descriptionText, com.extcam.cameraviewer.R.drawable.ic_face_photo_placeholder, this.faceProgress);
            // The mark shows only for a non-zero gallery colour; for example, 0 hides it and 5
            // shows it.
            ViewTextUtilsKt.setVisible(this.faceMark, listLabelBooleanVisible != 0);
            FaceEventBindings.setMark(this.listLabel, listLabelBooleanVisible);
            TextViewBindingAdapter.setText(this.listLabelName, listLabelListLabel);
            FaceEventBindings.setDetails(this.nameText, notification);
            FaceEventBindings.setTimeText(this.timeText, notification);
        }

        if ((dirtyFlags & 4L) != 0L) {
            this.faceEventLayout.setOnClickListener(this.clickCallback);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This is true right after construction, because the flags start at -1 and the
            // constructor sets 4. It stays true until the first executeBindings clears them.
            if (this.mDirtyFlags != 0L)
                return true;
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so there is no field
        // change to react to.
        return false;
    }
}
