/*
 * Wraps the osd_setting_space layout, whose root is itself the only view of interest. bind does no
 * child lookups and stores the same view as both root and space, so getRoot() and space always
 * refer to one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.extcam.cameraviewer.R;

import java.util.Objects;

public final class OsdSettingSpaceBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View space;

    private OsdSettingSpaceBinding(@NonNull View rootView, @NonNull View space) {
        this.rootView = rootView;
        this.space = space;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static OsdSettingSpaceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.osd_setting_space, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OsdSettingSpaceBinding bind(@NonNull View rootView) {
        // A null root throws NullPointerException with the message rootView; any non-null view is
        // accepted, whatever its type.
        Objects.requireNonNull(rootView, "rootView");
        return new OsdSettingSpaceBinding(rootView, rootView);
    }
}
