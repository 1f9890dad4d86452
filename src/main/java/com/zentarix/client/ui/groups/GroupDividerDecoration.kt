package com.zentarix.client.ui.groups

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Draws a horizontal divider under a group item in a RecyclerView.
 * Shows the divider only for group item view holders that have the menu enabled and
 * that are followed by a clickable group item view holder.
 * Uses the alpha level of the corresponding group item view for own rendering.
 */
internal class GroupDividerDecoration(
    private val divider: Drawable
) : RecyclerView.ItemDecoration() {

    private val dividerHeight = divider.intrinsicHeight

    private val bounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.children
            .filter { view -> shouldDrawDivider(view, parent) }
            .forEach { view ->
                parent.getDecoratedBoundsWithMargins(view, bounds)
                // Adding translationY keeps the divider attached to the item while it is being
                // moved or animated.
                val bottomWithOffset = bounds.bottom + view.translationY.roundToInt()
                // The divider is centred on the bottom edge: with a height of 3, it spans from the
                // edge minus 2 to the edge plus 1.
                val bottom = bottomWithOffset + dividerHeight / 2
                val top = bottom - dividerHeight
                divider.setBounds(0, top, parent.width, bottom)
                // Maps view alpha 0..1 to 0..255, so 0.5 gives 128.
                divider.alpha = (255 * view.alpha).roundToInt()
                divider.draw(canvas)
            }
    }

    private fun shouldDrawDivider(view: View, parent: RecyclerView): Boolean {
        val currentHolder = (parent.getChildViewHolder(view) as? GroupViewHolder<*>)
        // not a group, just ignore it
        if (currentHolder == null) {
            return false
        }
        // group has its menu disabled
        if (!currentHolder.isMenuEnabled) {
            return false
        }

        val position = currentHolder.bindingAdapterPosition

        // NO_POSITION is -1, so without this check position + 1 would be 0 and the first item
        // would be tested as the following group.
        if (position == RecyclerView.NO_POSITION) return false

        // it's a group, but the next holder is not group holder
        val nextHolder = parent.findViewHolderForAdapterPosition(position + 1) as? GroupViewHolder<*> ?: return false
        // the next group holder must be clickable
        return nextHolder.isClickable
    }
}
