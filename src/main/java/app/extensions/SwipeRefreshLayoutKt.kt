/*
 * Emits the swipe-to-refresh indicator's position as a fraction. The current value is sent at
 * once, and each layout change of the refresh layout sends it again. Repeated values are dropped,
 * and the listener is removed when collection stops.
 */
package app.extensions

import android.view.View
import android.widget.ImageView
import androidx.core.view.descendants
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Gives 0 at the start offset. For example, a start of -40, an end of 64 and a top of 24 give
 * (24+40)/64 = 1.
 */
private fun computeOffsetFraction(swipeRefreshLayout: SwipeRefreshLayout, view: View): Float =
    (view.top - swipeRefreshLayout.progressViewStartOffset).toFloat() / swipeRefreshLayout.progressViewEndOffset

val SwipeRefreshLayout.indicatorOffsetChanges: Flow<Float>
    get() = callbackFlow {
        // Throws NoSuchElementException if no such ImageView exists.
        val indicatorView = this@indicatorOffsetChanges.descendants.filterIsInstance<ImageView>()
            .first { it.drawable is CircularProgressDrawable }

        val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            trySend(computeOffsetFraction(this@indicatorOffsetChanges, indicatorView))
        }
        send(computeOffsetFraction(this@indicatorOffsetChanges, indicatorView))

        this@indicatorOffsetChanges.addOnLayoutChangeListener(listener)
        awaitClose {
            this@indicatorOffsetChanges.removeOnLayoutChangeListener(listener)
        }
    }.distinctUntilChanged()
