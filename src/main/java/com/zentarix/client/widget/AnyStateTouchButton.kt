/*
 * A MaterialButton that hands every touch event to an optional listener before its own handling,
 * whatever state the button is in.
 */
package com.zentarix.client.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.button.MaterialButton

class AnyStateTouchButton(
    context: Context,
    attrs: AttributeSet
) : MaterialButton(context, attrs) {
    private var touchListener: ((MotionEvent) -> Unit)? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchListener?.invoke(event)
        // The listener cannot consume the event; the result still comes from normal button
        // handling, so clicks keep working.
        return super.onTouchEvent(event)
    }

    fun setOnAnyStateTouchListener(listener: (MotionEvent) -> Unit) {
        touchListener = listener
    }
}
