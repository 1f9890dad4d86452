/*
 * A container holding one inflated button that shows a ButtonElement's label; the label, the
 * enabled state and the click listener all read or write that inner button instead of the
 * container.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import elements.ButtonElement
import ui.binding.SingleButtonBinding

class ButtonElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), Labeled {

    private val binding = SingleButtonBinding.inflate(LayoutInflater.from(context), this)

    fun bind(e: ButtonElement) {
        binding.button.text = e.label
    }

    override fun getLabel(): String = binding.button.text.toString()

    override fun isEnabled(): Boolean = binding.button.isEnabled

    /**
     * Does not call super, so the container's own enabled flag stays as it was.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.button.isEnabled = enabled
    }

    override fun setOnClickListener(l: OnClickListener?) {
        binding.button.setOnClickListener(l)
    }
}
