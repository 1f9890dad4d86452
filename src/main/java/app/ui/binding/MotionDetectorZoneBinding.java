/*
 * Binds the motion detector zone layout, whose root is a ZoomLayout holding a camera preview, a
 * selectable grid, an error label and a progress bar. It has no inflate method. bind receives an
 * existing root, as MotionDetectorZoneSettingsBinding does for its nested zone layout, and all
 * four child views must be present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;
import com.otaliastudios.zoom.ZoomLayout;

import androidx.viewbinding.ViewBindings;

public final class MotionDetectorZoneBinding {
    public final ImageView cameraPreview;

    public final SelectableGridView gridView;

    public final ZoomLayout gridZoomLayout;

    public final TextView previewErrorLabel;

    public final ProgressBar previewProgress;

    private MotionDetectorZoneBinding(ZoomLayout rootView,
            ImageView cameraPreview, SelectableGridView gridView,
            ZoomLayout gridZoomLayout, TextView previewErrorLabel,
            ProgressBar previewProgress) {
        this.cameraPreview = cameraPreview;
        this.gridView = gridView;
        this.gridZoomLayout = gridZoomLayout;
        this.previewErrorLabel = previewErrorLabel;
        this.previewProgress = previewProgress;
    }

    public static MotionDetectorZoneBinding bind(View rootView) {
        // id follows the lookup order cameraPreview, gridView, previewErrorLabel, previewProgress,
        // so the exception names the first of them that is missing.
        int id = R.id.cameraPreview;
        ImageView cameraPreview = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cameraPreview);
        if (cameraPreview != null) {
            id = R.id.gridView;
            SelectableGridView gridView = (SelectableGridView) ViewBindings.findChildViewById(rootView, R.id.gridView);
            if (gridView != null) {
                // The root itself is the zoom layout. The cast runs only after the first two
                // lookups succeed, so a root of another type fails here with a ClassCastException
                // rather than the missing-view error.
                ZoomLayout gridZoomLayout = (ZoomLayout) rootView;
                id = R.id.previewErrorLabel;
                TextView previewErrorLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.previewErrorLabel);
                if (previewErrorLabel != null) {
                    id = R.id.previewProgress;
                    ProgressBar previewProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.previewProgress);
                    if (previewProgress != null) {
                        return new MotionDetectorZoneBinding(gridZoomLayout, cameraPreview, gridView, gridZoomLayout, previewErrorLabel, previewProgress);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
