/*
 * Binds the osd_preview_viewholder layout, a ConstraintLayout with an image preview, a progress
 * bar, an error label and two buttons arranged by a Flow helper. inflate creates the tree
 * unattached, optionally adds it to the parent, and calls bind. bind requires all six child views
 * and exposes five of them. It throws a NullPointerException naming the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class OsdPreviewViewHolderBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button change;

    @NonNull
    public final AppCompatTextView previewErrorLabel;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final MaterialProgressBar previewProgress;

    @NonNull
    public final Button renew;

    /**
     * buttonFlow must exist for binding to succeed but is not stored; the root and the five other
     * views are.
     */
    private OsdPreviewViewHolderBinding(@NonNull ConstraintLayout rootView,
            @NonNull Flow buttonFlow, @NonNull Button change,
            @NonNull AppCompatTextView previewErrorLabel, @NonNull ImageView previewImage,
            @NonNull MaterialProgressBar previewProgress, @NonNull Button renew) {
        this.rootView = rootView;
        this.change = change;
        this.previewErrorLabel = previewErrorLabel;
        this.previewImage = previewImage;
        this.previewProgress = previewProgress;
        this.renew = renew;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OsdPreviewViewHolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A true attachToParent with a null parent makes addView throw, since attaching is always
        // done by hand after inflating with false.
        View root = inflater.inflate(R.layout.osd_preview_viewholder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OsdPreviewViewHolderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The first two checks break as soon as a view is missing and the rest nest. In both
            // styles id is set before the lookup, so the order buttonFlow, change,
            // previewErrorLabel, previewImage, previewProgress, renew decides which name is
            // reported.
            id = R.id.buttonFlow;
            // Flow is a ConstraintLayout helper view, so it carries an ID and is found like any
            // other child.
            Flow buttonFlow = (Flow) ViewBindings.findChildViewById(rootView, id);
            if (buttonFlow == null) {
                break missingId;
            }

            id = R.id.change;
            Button change = (Button) ViewBindings.findChildViewById(rootView, id);
            if (change == null) {
                break missingId;
            }

            id = R.id.previewErrorLabel;
            AppCompatTextView previewErrorLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (previewErrorLabel != null) {
                id = R.id.previewImage;
                ImageView previewImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (previewImage != null) {
                    id = R.id.previewProgress;
                    MaterialProgressBar previewProgress = (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
                    if (previewProgress != null) {
                        id = R.id.renew;
                        Button renew = (Button) ViewBindings.findChildViewById(rootView, id);
                        if (renew != null) {
                            // A root that is not a ConstraintLayout fails this cast with
                            // ClassCastException after all children were found.
                            return new OsdPreviewViewHolderBinding((ConstraintLayout) rootView, buttonFlow, change, previewErrorLabel, previewImage, previewProgress, renew);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
