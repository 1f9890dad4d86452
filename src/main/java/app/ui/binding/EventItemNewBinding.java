package app.ui.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.extcam.cameraviewer.R;
import com.zentarix.client.widget.NonScrollImageView;

/**
 * View references for R.layout.event_item_new with a ConstraintLayout root. The sizer, legend
 * flow, footer and bottom barrier must be present for bind to succeed, but no field holds them.
 */
public final class EventItemNewBinding {
    private final ConstraintLayout rootView;

    public final TextView cameraGroupName;

    public final TextView cameraName;

    public final ImageView eventIcon;

    public final ImageView imgImage;

    public final ImageView imgPlaceholder;

    public final NonScrollImageView menuButton;

    public final TextView txtDateTime;

    public final TextView txtEvent;

    private EventItemNewBinding(
            ConstraintLayout rootView,
            TextView cameraGroupName,
            TextView cameraName,
            ImageView eventIcon,
            View imageSizer,
            ImageView imgImage,
            ImageView imgPlaceholder,
            Flow legendFlow,
            View loutFooter,
            NonScrollImageView menuButton,
            TextView txtDateTime,
            TextView txtEvent,
            androidx.constraintlayout.widget.Barrier viewBottom
    ) {
        this.rootView = rootView;
        this.cameraGroupName = cameraGroupName;
        this.cameraName = cameraName;
        this.eventIcon = eventIcon;
        this.imgImage = imgImage;
        this.imgPlaceholder = imgPlaceholder;
        this.menuButton = menuButton;
        this.txtDateTime = txtDateTime;
        this.txtEvent = txtEvent;
    }

    /**
     * rootView must be the ConstraintLayout root. Lookups run top to bottom and stop at the first
     * null. A view with the right id but the wrong class throws ClassCastException instead of the
     * missing-view exception.
     */
    @androidx.annotation.NonNull
    public static EventItemNewBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.camera_group_name;
            TextView cameraGroupName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (cameraGroupName != null) {
                id = R.id.camera_name;
                TextView cameraName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (cameraName != null) {
                    id = R.id.event_icon;
                    ImageView eventIcon = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (eventIcon != null) {
                        // image_sizer, legend_flow, loutFooter and view_bottom are checked only
                        // for presence.
                        id = R.id.image_sizer;
                        View imageSizer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (imageSizer != null) {
                            id = R.id.imgImage;
                            ImageView imgImage = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                            if (imgImage != null) {
                                id = R.id.imgPlaceholder;
                                ImageView imgPlaceholder = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                if (imgPlaceholder != null) {
                                    id = R.id.legend_flow;
                                    Flow legendFlow = (Flow) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                    if (legendFlow != null) {
                                        id = R.id.loutFooter;
                                        View loutFooter = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                        if (loutFooter != null) {
                                            id = R.id.menuButton;
                                            NonScrollImageView menuButton = (NonScrollImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                            if (menuButton != null) {
                                                id = R.id.txtDateTime;
                                                TextView txtDateTime = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                if (txtDateTime != null) {
                                                    id = R.id.txtEvent;
                                                    TextView txtEvent = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                    if (txtEvent != null) {
                                                        id = R.id.view_bottom;
                                                        androidx.constraintlayout.widget.Barrier viewBottom = (androidx.constraintlayout.widget.Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                                                        if (viewBottom != null) {
                                                            return new EventItemNewBinding((ConstraintLayout) rootView, cameraGroupName, cameraName, eventIcon, imageSizer, imgImage, imgPlaceholder, legendFlow, loutFooter, menuButton, txtDateTime, txtEvent, viewBottom);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only from a null lookup. If txtEvent is absent, for example, the message
            // ends with its resource name even though ten earlier views were found.
            break missingId;
        }
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }

    /**
     * Inflates the layout and binds it to a new instance of {@link EventItemNewBinding} for
     * the inflated hierarchy. The new hierarchy is optionally attached to the {@code parent}.
     */
    @androidx.annotation.NonNull
    public static EventItemNewBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToRoot) {
        // Inflates unattached so the layout root is returned; parent must be non-null when
        // attachToRoot is true.
        View rootView = inflater.inflate(R.layout.event_item_new, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        return EventItemNewBinding.bind(rootView);
    }

    @androidx.annotation.NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }
}
