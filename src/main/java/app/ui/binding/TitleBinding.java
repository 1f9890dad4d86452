/*
 * Binds a layout whose root is itself a TextView and exposes it as title. A null root throws, and
 * any other view type fails the cast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

public final class TitleBinding {
    public final TextView title;

    private TitleBinding(TextView rootView, TextView title) {
        this.title = title;
    }

    public static TitleBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        TextView view = (TextView) rootView;
        return new TitleBinding(view, view);
    }
}
