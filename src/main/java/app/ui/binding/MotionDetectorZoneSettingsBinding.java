/*
 * Binds the motion detector zone settings panel: a LinearLayout root holding a nested zone layout,
 * buttons and a legend grid. inflate creates the tree and passes it to bind. bind looks up each
 * child and delegates the nested zone to MotionDetectorZoneBinding.bind, so a missing view inside
 * the zone layout surfaces as an exception from that call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.cameracloudconfiguring.motiondetector.SelectableGridView;

import androidx.viewbinding.ViewBindings;

public final class MotionDetectorZoneSettingsBinding {
    private final LinearLayout rootView;

    /**
     * May be null, because bind stores whatever the lookup returns. Callers must null-check this
     * field, both legend fields and both other buttons before use.
     */
    public final AppCompatImageButton clearSelectionButton;

    public final SelectableGridView legendGridView;

    public final LinearLayout legendLayout;

    /**
     * Never null: bind throws when the zone layout or any of its four children is missing.
     */
    public final MotionDetectorZoneBinding motionDetectorZone;

    public final AppCompatImageButton refreshPreviewButton;

    public final AppCompatImageButton switchToFullscreenButton;

    private MotionDetectorZoneSettingsBinding(LinearLayout rootView,
            AppCompatImageButton clearSelectionButton,
            SelectableGridView legendGridView, LinearLayout legendLayout,
            MotionDetectorZoneBinding motionDetectorZone,
            AppCompatImageButton refreshPreviewButton,
            AppCompatImageButton switchToFullscreenButton) {
        this.rootView = rootView;
        this.clearSelectionButton = clearSelectionButton;
        this.legendGridView = legendGridView;
        this.legendLayout = legendLayout;
        this.motionDetectorZone = motionDetectorZone;
        this.refreshPreviewButton = refreshPreviewButton;
        this.switchToFullscreenButton = switchToFullscreenButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MotionDetectorZoneSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MotionDetectorZoneSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The tree is inflated unattached and added here when requested. Passing attachToParent as
        // true with a null parent throws.
        View root = inflater.inflate(R.layout.motion_detector_zone_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MotionDetectorZoneSettingsBinding bind(View rootView) {
        AppCompatImageButton clearSelectionButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, R.id.clearSelectionButton);
        SelectableGridView legendGridView = (SelectableGridView) ViewBindings.findChildViewById(rootView, R.id.legendGridView);
        LinearLayout legendLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.legendLayout);
        // only the zone layout is required
        View motionDetectorZoneView = ViewBindings.findChildViewById(rootView, R.id.motion_detector_zone_layout);
        if (motionDetectorZoneView == null) {
            // The zone layout is checked before any nested lookup, so a panel without it reports
            // motion_detector_zone_layout rather than a child id.
            String missingId = rootView.getResources().getResourceName(R.id.motion_detector_zone_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        MotionDetectorZoneBinding motionDetectorZone = MotionDetectorZoneBinding.bind(motionDetectorZoneView);
        AppCompatImageButton refreshPreviewButton = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, R.id.refreshPreviewButton);
        // Looked up by the switchToFullscreen id and stored in the switchToFullscreenButton field.
        AppCompatImageButton switchToFullscreen = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, R.id.switchToFullscreen);
        // The root cast requires the layout's top element to be a LinearLayout; otherwise a
        // ClassCastException is thrown.
        return new MotionDetectorZoneSettingsBinding((LinearLayout) rootView, clearSelectionButton, legendGridView, legendLayout, motionDetectorZone, refreshPreviewButton, switchToFullscreen);
    }
}
