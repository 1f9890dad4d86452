/*
 * Wraps a PopupWindow with a touch-outside-to-close setting and a content view that subclasses
 * supply. The constructor applies the default closable setting and installs a touch interceptor.
 * Subclasses set the content with setContentView and must call applyContentView before showing,
 * because it throws when no content is set.
 */
package popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import locator.ServiceLocator;
import logging.Logger;

public class BasePopup {
    private static final Logger logger = ServiceLocator.get(Logger.class);
    protected final PopupWindow popupWindow;
    protected ViewGroup contentView;
    private boolean touchOutsideClosable = true;

    public BasePopup(Context context) {
        popupWindow = new PopupWindow(context);
        setTouchOutsideClosable(touchOutsideClosable);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When closable, a touch outside the popup dismisses it and is consumed, and other
                // touches pass through. When not closable, the interceptor consumes every touch.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE && touchOutsideClosable) {
                    dismiss();
                    return true;
                } else {
                    return !touchOutsideClosable;
                }
            }
        });

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Only dismisses a showing window, and any exception is logged instead of being thrown to the
     * caller.
     */
    public void dismiss() {       //hide menu
        try {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    protected void applyContentView() {
        if (contentView == null) {
            throw new IllegalStateException("Exception setContentView");
        }

        // Removes the background and sizes the window to wrap its content before attaching the
        // view.
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
    }

    protected void setContentView(final ViewGroup contentView) {
        this.contentView = contentView;
    }

    /**
     * The same flag sets both outside-touchable and touchable, so a popup that is not closable is
     * also not touchable.
     */
    public void setTouchOutsideClosable(boolean closable) {       //hide when user click outside popup
        touchOutsideClosable = closable;

        popupWindow.setOutsideTouchable(closable);
        popupWindow.setTouchable(closable);
    }
}
