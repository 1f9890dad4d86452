/*
 * Binds the activity_select_cloud layout, a LinearLayout holding one RecyclerView. The
 * one-argument inflate uses no parent and does no attaching, while the three-argument form may add
 * the new root to a parent. Both end in bind, which fails if cloud_recycler_view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.extcam.cameraviewer.R;

public final class SelectCloudBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView cloudRecyclerView;

    private SelectCloudBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView cloudRecyclerView) {
        this.rootView = rootView;
        this.cloudRecyclerView = cloudRecyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectCloudBinding inflate(@NonNull LayoutInflater inflater) {
        // Equal to inflate(inflater, null, false), so the returned root has no parent and no
        // layout parameters taken from one.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectCloudBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_select_cloud, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectCloudBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // With a single required view, id can only be cloud_recycler_view when the lookup
            // fails.
            id = R.id.cloud_recycler_view;
            RecyclerView cloudRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (cloudRecyclerView != null) {
                // The root must be a LinearLayout, or this cast throws ClassCastException.
                return new SelectCloudBinding((LinearLayout) rootView, cloudRecyclerView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
