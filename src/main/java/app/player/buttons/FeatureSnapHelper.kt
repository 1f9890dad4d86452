/*
 * Snaps a horizontal LinearLayoutManager list so that an item lines up with the start padding.
 * findSnapView picks the first visible item, or the item after it when most of that first item has
 * scrolled away. calculateDistanceToFinalSnap then gives the horizontal scroll that brings the
 * chosen item's start to the padding.
 */
package app.player.buttons

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper

class FeatureSnapHelper : LinearSnapHelper() {

    /**
     * Built on first use from the layout manager passed in at that time, and reused afterwards.
     */
    private var orientationHelper: OrientationHelper? = null

    private fun getOrientationHelper(layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager): OrientationHelper {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return orientationHelper!!
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        val out = IntArray(2)
        val helper = getOrientationHelper(layoutManager)
        // Only the x distance is set; y stays 0. For example, an item starting at 40 with a start
        // padding of 16 gives a scroll of 24.
        out[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return out
    }

    override fun findSnapView(layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager): View? {
        // A layout manager that is not a LinearLayoutManager gets no snap view.
        val manager = layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return null
        val firstVisibleItem = manager.findFirstVisibleItemPosition()
        val firstCompletelyVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition()
        val lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition()
        var snapView: View? = null
        // No snap is made when item 0 is fully visible or the last item is fully visible. This
        // returns null, so a list resting at either end is not pulled away from it.
        if (firstVisibleItem != RecyclerView.NO_POSITION
            && firstCompletelyVisibleItemPosition != 0
            && lastCompletelyVisibleItemPosition != manager.itemCount - 1
        ) {
            val child = layoutManager.findViewByPosition(firstVisibleItem)
            snapView = child
            val helper = getOrientationHelper(manager)
            // The next item is taken when the part of the child after the start padding is less
            // than half of its width; with a width of 80, 39 qualifies.
            if ((helper.getDecoratedEnd(child!!) - helper.startAfterPadding < (helper.getDecoratedMeasurement(child) / 2))
            ) {
                snapView = layoutManager.findViewByPosition(firstVisibleItem + 1)
            }
        }
        return snapView
    }
}
