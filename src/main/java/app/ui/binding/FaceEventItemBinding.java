/*
 * Declares the data-binding contract for one face event list row: the row's views as public
 * fields, plus two bound variables, a face notification and an item click listener. inflate builds
 * the row through ViewDataBinding.inflateInternal with the face_event_item layout and casts the
 * result to this type. The setters are left abstract so the implementing class can record which
 * variable changed and schedule a rebind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zentarix.client.ui.facerecognition.repository.local.FaceNotification;

import app.facerecognition.ui.FaceRecognitionAdapter.ItemClickListener;

public abstract class FaceEventItemBinding extends ViewDataBinding {

    public final TextView cameraName;

    public final TextView descriptionText;

    public final ImageView faceImage;

    public final View faceMark;

    public final ProgressBar faceProgress;

    public final AppCompatImageView listLabel;

    public final TextView listLabelName;

    public final TextView nameText;

    public final TextView timeText;

    /**
     * The implementing class reads this when it rebinds the row's views and when the row is
     * clicked.
     */
    protected FaceNotification faceNotification;

    protected ItemClickListener onItemClickListener;

    protected FaceEventItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cameraName, TextView descriptionText, CardView faceImageLayout, ImageView faceImage, View faceMark, ProgressBar faceProgress, AppCompatImageView listLabel, TextView listLabelName, TextView nameText, TextView timeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cameraName = cameraName;
        this.descriptionText = descriptionText;
        this.faceImage = faceImage;
        this.faceMark = faceMark;
        this.faceProgress = faceProgress;
        this.listLabel = listLabel;
        this.listLabelName = listLabelName;
        this.nameText = nameText;
        this.timeText = timeText;
    }

    public static FaceEventItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FaceEventItemBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot,
        Object component) {
        return (FaceEventItemBinding) ViewDataBinding.inflateInternal(inflater, com.extcam.cameraviewer.R.layout.face_event_item, root, attachToRoot, component);
    }

    /**
     * Abstract, like the listener setter, so the implementation can store the value, flag the
     * change and request a rebind.
     */
    public abstract void setFaceNotification(FaceNotification faceNotification);

    /**
     * Returns the value last stored by the setter, or null before any notification has been bound.
     */
    public FaceNotification getFaceNotification() {
        return faceNotification;
    }

    public abstract void setOnItemClickListener(ItemClickListener onItemClickListener);
}
