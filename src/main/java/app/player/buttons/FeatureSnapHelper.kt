package app.player.buttons

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.m_2

class FeatureSnapHelper : m_2() {

    /**
     * Created once from the first layout manager passed in and reused afterwards, even when a
     * different manager is passed later.
     */
    private var orientationHelper: OrientationHelper? = null

    private fun getOrientationHelper(layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager): OrientationHelper {
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.a(layoutManager)
        }
        return orientationHelper!!
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        // Only the first element is set; the second stays 0, so the snap distance is along one
        // axis only.
        val out = IntArray(2)
        val helper = getOrientationHelper(layoutManager)
        out[0] = helper.d(targetView) - helper.i()
        return out
    }

    override fun findSnapView(layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager): View? {
        val manager = layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return null
        val firstVisibleItem = manager.c2()
        val firstCompletelyVisibleItemPosition = manager.V1()
        val lastCompletelyVisibleItemPosition = manager.a2()
        var snapView: View? = null
        // Null means no snap; it is returned for a non-linear layout manager and whenever this
        // condition fails.
        if (firstVisibleItem != RecyclerView.NO_POSITION
            && firstCompletelyVisibleItemPosition != 0
            && lastCompletelyVisibleItemPosition != manager.J() - 1
        ) {
            val child = layoutManager.C(firstVisibleItem)
            snapView = child
            val helper = getOrientationHelper(manager)
            // The earlier item is taken when d minus i reaches half of e, or d is at most i; with
            // e of 80, a difference of 40 qualifies.
            if ((helper.d(child!!) - helper.i() >= (helper.e(child) / 2)
                        || helper.d(child) <= helper.i())
            ) {
                snapView = layoutManager.C(firstVisibleItem - 1)
            }
        }
        return snapView
    }
}
