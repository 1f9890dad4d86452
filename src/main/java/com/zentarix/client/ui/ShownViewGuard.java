/*
 * Decides whether an activity currently shows a blocking view, meaning a visible view that reports
 * itself active through ActiveStateProvider. One shared instance holds the blocked flag, which
 * each getInstance call resets. The flag is then set by checking the activity itself or each view
 * that the activity's view walk passes to matches.
 */
package com.zentarix.client.ui;

import android.app.Activity;
import android.view.View;

import com.zentarix.client.utility.AppUtils;
import com.zentarix.client.utility.ViewMatcher;
import com.zentarix.client.widget.ActiveStateProvider;

public class ShownViewGuard implements ViewMatcher {
    private static ShownViewGuard instance;
    private boolean blocked = false;

    private ShownViewGuard() {
    }

    public static boolean isActivityBlocked(Activity activity) {
        ShownViewGuard guard = getInstance();
        if (guard.isShownBlockingView(activity)) {
            guard.blocked = true;
        } else {
            AppUtils.walkActivityViews(activity, getInstance());
        }
        return guard.isBlocked();
    }

    private static ShownViewGuard getInstance() {
        if (instance == null) {
            instance = new ShownViewGuard();
        } else {
            instance.blocked = false;
        }
        return instance;
    }

    @Override
    public boolean matches(View view) {
        if (isShownBlockingView(view)) {
            blocked = true;
        }
        // Returns false from the first blocking view onward, and blocked stays true for
        // isActivityBlocked to read.
        return !blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isShownBlockingView(Object view) {
        // A view that is not shown never blocks. A non-View object skips this test and is judged
        // only by isActive.
        if (view instanceof View && !((View) view).isShown()) {
            return false;
        } else if (
                view instanceof ActiveStateProvider &&
                        ((ActiveStateProvider) view).isActive()
        ) {
            return true;
        } else {
            return false;
        }
    }
}
