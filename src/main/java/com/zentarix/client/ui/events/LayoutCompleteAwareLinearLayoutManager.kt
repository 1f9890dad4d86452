package com.zentarix.client.ui.events

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Extension of [LinearLayoutManager] that fires a callback once, when layout of initial items batch is finished.
 */
internal class LayoutCompleteAwareLinearLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean,
        private val onLayoutFinished: (firstChildIndex: Int, lastChildIndex: Int) -> Unit
) : LinearLayoutManager(
        context,
        orientation,
        reverseLayout
) {
    /**
     * Set once and never reset, so the callback fires at most once per instance.
     */
    private var layoutCompleted: Boolean = false

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)

        // Passes with a null state, in pre-layout or with no items leave the
        // flag unset, so a later pass can still fire.
        if (!layoutCompleted && state != null && !state.isPreLayout && state.itemCount != 0) {
            layoutCompleted = true
            // The first and last visible positions are handed over as the first and last child indexes.
            onLayoutFinished(findFirstVisibleItemPosition(), findLastVisibleItemPosition())
        }
    }
}
