/*
 * Wraps a view that must itself be a MaterialToolbar. bind rejects a null view with a
 * NullPointerException whose message is "rootView", then casts the view, throwing
 * ClassCastException for any other type.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Objects;

public final class ToolbarBinding {

    private ToolbarBinding(@NonNull MaterialToolbar root
            , @NonNull MaterialToolbar toolbar
    ) {
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View view) {
        Objects.requireNonNull(view, "rootView");
        MaterialToolbar toolbar = (MaterialToolbar) view;
        return new ToolbarBinding((MaterialToolbar) view
                , toolbar
            );
    }
}
