/*
 * Binds a layout whose root is itself the ListView and exposes it as listView. A null root throws,
 * and a root of any other type fails the cast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ListView;

public final class ListViewBinding {
    public final ListView listView;

    private ListViewBinding(ListView rootView, ListView listView) {
        this.listView = listView;
    }

    public static ListViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ListView view = (ListView) rootView;
        return new ListViewBinding(view, view);
    }
}
