package com.zentarix.client.utility

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * Snackbar behavior that does not allow dismissing the bar by swiping.
 */
object NoSwipeDismissBehavior : BaseTransientBottomBar.Behavior() {
    /**
     * Returning false for every child disables swipe-to-dismiss on the bar.
     */
    override fun canSwipeDismissView(child: View): Boolean = false
}
