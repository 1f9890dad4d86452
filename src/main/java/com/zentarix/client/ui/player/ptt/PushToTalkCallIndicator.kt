/*
 * Frame layout that inflates its binding, starts the background drawable's animation if it is
 * animatable, and shows either a progress view or that background depending on state.
 */
package com.zentarix.client.ui.player.ptt

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.PushToTalkIndicatorBinding

class PushToTalkCallIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class CallState {
        LOADING,
        CALLING,
    }

    private val binding = PushToTalkIndicatorBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Gone children are measured too, so the frame keeps one size when state swaps the visible
        // child.
        setMeasureAllChildren(true)
        (binding.background.background as? Animatable)?.start()
    }

    var state: CallState = CallState.LOADING
        set(value) {
            // The initial LOADING never runs this setter, so starting visibility comes from the
            // inflated layout.
            if (field == value) return
            field = value
            binding.background.visibility = if (value == CallState.CALLING) View.VISIBLE else View.GONE
            binding.progress.visibility = if (value == CallState.LOADING) View.VISIBLE else View.GONE
        }
}
