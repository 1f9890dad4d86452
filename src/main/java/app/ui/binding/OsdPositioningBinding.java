/*
 * Binds the osd_positioning_activity layout: a toolbar, date and name blocks, and an image preview
 * with its progress bar and error text. bind requires six children but treats
 * fullscreen_to_landscape and reload as optional, so those two fields may be null when the
 * inflated layout lacks them. The one-argument inflate passes a null parent and does no attaching,
 * leaving placement of the root to the caller.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;
import com.google.android.material.appbar.MaterialToolbar;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class OsdPositioningBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout date;

    /**
     * Null when the inflated layout has no fullscreen_to_landscape view; check before use.
     */
    @Nullable
    public final ImageButton fullscreenToLandscape;

    @NonNull
    public final LinearLayout name;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView previewError;

    @NonNull
    public final ImageView previewImage;

    @NonNull
    public final MaterialProgressBar previewProgress;

    /**
     * Null when the layout has no reload view, in the same way as fullscreenToLandscape.
     */
    @Nullable
    public final ImageButton reload;

    /**
     * positioningRoot is the root view itself and is not stored. osdToolbar becomes the toolbar
     * field.
     */
    private OsdPositioningBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout date, @Nullable ImageButton fullscreenToLandscape,
            @NonNull LinearLayout name, @NonNull MaterialToolbar osdToolbar,
            @NonNull ConstraintLayout positioningRoot, @NonNull AppCompatTextView previewError,
            @NonNull ImageView previewImage, @NonNull MaterialProgressBar previewProgress,
            @Nullable ImageButton reload) {
        this.rootView = rootView;
        this.date = date;
        this.fullscreenToLandscape = fullscreenToLandscape;
        this.name = name;
        this.toolbar = osdToolbar;
        this.previewError = previewError;
        this.previewImage = previewImage;
        this.previewProgress = previewProgress;
        this.reload = reload;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OsdPositioningBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OsdPositioningBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.osd_positioning_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OsdPositioningBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.date;
            LinearLayout date = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (date != null) {
                // Not required: may be null
                ImageButton fullscreenToLandscape = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.fullscreen_to_landscape);

                id = R.id.name;
                LinearLayout name = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (name != null) {
                    id = R.id.osdToolbar;
                    MaterialToolbar osdToolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                    if (osdToolbar != null) {
                        // The positioning root is the same object as rootView, cast once more, so
                        // it needs no lookup.
                        ConstraintLayout positioningRoot = (ConstraintLayout) rootView;

                        id = R.id.previewError;
                        AppCompatTextView previewError = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
                        // From here the code checks and breaks one view at a time instead of
                        // nesting. id already names the view, so the behaviour matches the nested
                        // checks above.
                        if (previewError == null) {
                            break missingId;
                        }

                        id = R.id.previewImage;
                        ImageView previewImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (previewImage == null) {
                            break missingId;
                        }

                        id = R.id.previewProgress;
                        MaterialProgressBar previewProgress = (MaterialProgressBar) ViewBindings.findChildViewById(rootView, id);
                        if (previewProgress == null) {
                            break missingId;
                        }

                        // Not required: may be null
                        ImageButton reload = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.reload);

                        // rootView is cast to ConstraintLayout; any other root type throws
                        // ClassCastException even when every required view exists.
                        return new OsdPositioningBinding((ConstraintLayout) rootView, date, fullscreenToLandscape, name, osdToolbar, positioningRoot, previewError, previewImage, previewProgress, reload);
                    }
                }
            }
        }
        // For example, a layout lacking previewImage leaves id on previewImage, and the message
        // ends with its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
