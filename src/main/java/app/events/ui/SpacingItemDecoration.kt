/*
 * Adds fixed spacing after each RecyclerView item, using a pixel size read from a dimension
 * resource. Vertical lists get space at the bottom, and any other orientation gets space on the
 * right.
 */
package app.events.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Decoration make spacing for recycler view items
 *
 * @param orientation use [RecyclerView.VERTICAL] or [RecyclerView.HORIZONTAL]
 */
internal class SpacingItemDecoration(
    context: Context,
    @DimenRes spacingRes: Int,
    private val orientation: Int = RecyclerView.VERTICAL
) : RecyclerView.ItemDecoration() {

    /**
     * The size is resolved once at construction and is not re-read afterwards.
     */
    private val spacing = context.resources.getDimensionPixelSize(spacingRes)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The offset ignores position, so the last item also gets trailing space.
        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = spacing
        } else {
            outRect.right = spacing
        }
    }
}
