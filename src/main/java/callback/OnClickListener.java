/*
 * Turns a View click into a Listener call tagged with the fixed source id given at construction,
 * so one Listener can tell by that id which of several views was clicked.
 */
package callback;

/**
 * Click listener that the data binding classes install on their views: it hands each click on to the binding
 * with the source id of the callback, so one binding can serve several clickable views.
 */
public final class OnClickListener implements android.view.View.OnClickListener {

    private final Listener mListener;
    private final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}
