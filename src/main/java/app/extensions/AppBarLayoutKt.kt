/*
 * Installs a drag callback on an AppBarLayout's CoordinatorLayout behavior, so that a fixed flag
 * decides whether the user may drag the bar. If the view has not finished layout, the work waits
 * for its next layout pass, because the behavior may not be attached before then.
 */
package app.extensions

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

fun com.google.android.material.appbar.AppBarLayout.setDraggable(draggable: Boolean) {
    // The callback is set at once only when the view is laid out and has no pending layout
    // request. If the params or the behavior is not of the expected type, the casts yield null and
    // nothing is set.
    if (ViewCompat.isLaidOut(this) && !this.isLayoutRequested) {
        ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior)
            ?.setDragCallback(FixedDragCallback(draggable))
    } else {
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so it runs only once.
                view.removeOnLayoutChangeListener(this)

                ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior)
                    ?.setDragCallback(FixedDragCallback(draggable))
            }
        })
    }
}

private class FixedDragCallback(private val draggable: Boolean) : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = draggable
}
