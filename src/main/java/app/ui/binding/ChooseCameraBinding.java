/*
 * Binds a RelativeLayout-rooted view holding an expandable camera list and a button. It offers
 * only bind, so the caller must already have the view tree.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class ChooseCameraBinding {
    @NonNull
    public final ExpandableListView camerasList;

    @NonNull
    public final Button chooseActionButton;

    private ChooseCameraBinding(@NonNull RelativeLayout rootView,
            @NonNull ExpandableListView camerasList, @NonNull Button chooseActionButton) {
        this.camerasList = camerasList;
        this.chooseActionButton = chooseActionButton;
    }

    @NonNull
    public static ChooseCameraBinding bind(@NonNull View rootView) {
        int id;
        // No break is needed here. When either lookup returns null, control falls out of the block
        // with id naming that view, checking cameras_list first and then choose_action_button.
        missingId: {
            id = R.id.cameras_list;
            ExpandableListView camerasList = (ExpandableListView) ViewBindings.findChildViewById(rootView, id);
            if (camerasList != null) {
                id = R.id.choose_action_button;
                Button chooseActionButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (chooseActionButton != null) {
                    // The root is passed in but not stored, so this class offers no getRoot. A
                    // root that is not a RelativeLayout fails the cast.
                    return new ChooseCameraBinding((RelativeLayout) rootView, camerasList, chooseActionButton);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
