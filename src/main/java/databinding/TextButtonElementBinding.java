/*
 * Binds the single Button with id textButtonView from text_button_element. inflate adds the layout
 * to parent, then runs bind on parent, which finds the button anywhere under it. bind throws
 * NullPointerException, naming the id's resource, when no such button is found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

/**
 * View binding of text_button_element: one borderless text button.
 */
public final class TextButtonElementBinding {
    private TextButtonElementBinding(Button textButtonView) {
        this.textButtonView = textButtonView;
    }

    public static TextButtonElementBinding bind(View rootView) {
        int id = R.id.textButtonView;
        Button textButtonView = ViewBindings.findChildViewById(rootView, id);
        if (textButtonView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new TextButtonElementBinding(textButtonView);
    }

    /**
     * The layout is attached to parent, which must be non-null; bind then searches under parent.
     */
    public static TextButtonElementBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // This two-argument form attaches the inflated layout to parent and returns parent, which
        // is why bind is given parent rather than the result.
        inflater.inflate(R.layout.text_button_element, parent);
        return bind(parent);
    }

    public final Button textButtonView;
}
