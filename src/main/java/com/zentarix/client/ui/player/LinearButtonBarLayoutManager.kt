/*
 * Gives every RecyclerView child a width that fits a possibly fractional column count across the
 * layout, leaving fixed spacing between and around columns.
 */
package com.zentarix.client.ui.player

import android.content.Context
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.floor

class LinearButtonBarLayoutManager(
    context: Context,
    @DimenRes itemSpacing: Int,
    private val itemSizeParamsCallback: ItemSizeParamsCallback
) : LinearLayoutManager(context) {

    interface ItemSizeParamsCallback {
        fun getColumnCount(): Float
    }

    private val itemSpacing: Float = context.resources.getDimension(itemSpacing)

    override fun checkLayoutParams(layoutParams: RecyclerView.LayoutParams): Boolean {
        val childCount = itemSizeParamsCallback.getColumnCount()
        // Example: width 1000, spacing 10, count 4.5 gives (1000 - 10 * 5) / 4.5 = 211 px. floor
        // counts a gap only per whole column plus one.
        layoutParams.width = ((width - itemSpacing * (floor(childCount) + 1)) / childCount).toInt()
        return true
    }
}
