/*
 * View binding for the two_text layout, exposing two text views. inflate attaches the layout to
 * parent and binds from parent.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import androidx.viewbinding.ViewBindings;
import com.extcam.cameraviewer.R;

public final class TwoTextBinding {
    /**
     * The view with ID firstText becomes textBlockTitle, and the one with ID secondText becomes
     * textBlockDescription.
     */
    private TwoTextBinding(View rootView, TextView firstText, TextView secondText) {
        this.textBlockTitle = firstText;
        this.textBlockDescription = secondText;
    }

    public static TwoTextBinding bind(View rootView) {
        int id;
        // A break leaves id naming the first view not found, and its resource name goes into the
        // NullPointerException message.
        missingId: {
            id = R.id.firstText;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.secondText;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            return new TwoTextBinding(rootView, firstText, secondText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TwoTextBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.two_text, parent);
        return bind(parent);
    }

    public final TextView textBlockTitle;

    public final TextView textBlockDescription;
}
