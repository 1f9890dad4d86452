/*
 * Shows a popup built from the quick_action_root layout, with caller-supplied content placed in
 * its content container. show dismisses any current popup, applies the content view, sets the
 * width to the display width and shows the popup at 0,0. A task posted to the content view then
 * re-shows it at the anchor's screen position with both arrows hidden.
 */
package popup;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.extcam.cameraviewer.R;

public class QuickActionPopup extends BasePopup {
    private LayoutInflater inflater;

    private ViewGroup contentContainer;

    private ImageView arrowUp;
    private ImageView arrowDown;

    private Context context;

    public QuickActionPopup(Context context) {
        super(context);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initContentView(R.layout.quick_action_root);
    }

    private void hideArrows() {
        arrowUp.setVisibility(View.GONE);
        arrowDown.setVisibility(View.GONE);
    }

    /**
     * Acts only while the popup is still showing; it reads the anchor's screen coordinates first,
     * then dismisses and re-shows the popup at those coordinates.
     */
    private void showAtAnchorLocation(View anchor) {
        if (popupWindow.isShowing()) {
            //get coordinates of anchor view
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            int popupX = location[0];
            int popupY = location[1];

            //dismiss old popup
            dismiss();

            hideArrows();

            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }

    private void initContentView(int layout) {
        contentView = (ViewGroup) inflater.inflate(layout, null);

        arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        contentContainer = (ViewGroup) contentView.findViewById(R.id.content);
        // Posted rather than run at once, because the view was inflated with a null parent and so
        // has no layout params yet.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup.LayoutParams params = contentView.getLayoutParams();

                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                contentView.requestLayout();
                contentView.invalidate();
            }
        });
        setContentView(contentView);
    }

    /**
     * Detaches the view from its current parent by clearing every child of that parent, then makes
     * it the container's only child.
     */
    public void setContent(final View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public void show(final View anchor) {
        dismiss();

        applyContentView();

        contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Point size = new Point();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);

        // Sets the window to the full display width before the first show.
        popupWindow.setWidth(size.x);
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

        final QuickActionPopup popup = this;

        // Posted so that the move to the anchor happens after the first show at 0,0 has been
        // handled.
        contentView.post(() -> popup.showAtAnchorLocation(anchor));
    }
}
