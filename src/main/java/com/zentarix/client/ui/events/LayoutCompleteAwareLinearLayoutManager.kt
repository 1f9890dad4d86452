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

    override fun Y0(state: RecyclerView.z_2?) {
        super.Y0(state)

        // Passes with a null state, with state.e() true or with state.b() equal to zero leave the
        // flag unset, so a later pass can still fire.
        if (!layoutCompleted && state != null && !state.e() && state.b() != 0) {
            layoutCompleted = true
            // Z1() and c2() are handed over as the first and last child indexes.
            onLayoutFinished(Z1(), c2())
        }
    }
}
