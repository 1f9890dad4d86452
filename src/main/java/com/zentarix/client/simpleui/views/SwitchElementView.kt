/*
 * Shows a switch row filled from a SwitchElement, with an optional whole-row tap that toggles the
 * switch. bind copies the texts in and sets up the tap. isValid reports the checked state, and
 * setOnCheckedChangeListener forwards a listener to the switch.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import ui.binding.SwitchItemBinding
import elements.SwitchElement

class SwitchElementView : ConstraintLayout, ValidityChecker {
    private val binding: SwitchItemBinding

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        binding = SwitchItemBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bind(element: SwitchElement) {
        binding.subtitleView.text = element.text
        // LinkMovementMethod lets link spans in the title be tapped.
        binding.titleView.movementMethod = LinkMovementMethod.getInstance()
        binding.titleView.text = element.title
        // Nothing is undone when clickable is false, so a view bound earlier to a clickable
        // element keeps its row click and background.
        if (element.clickable) {
            binding.root.isFocusable = true
            binding.root.isClickable = true
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            binding.root.setBackgroundResource(outValue.resourceId)
            binding.root.setOnClickListener(this::triggerSwitchClick)
        }
    }

    /**
     * performClick toggles the switch and fires its checked-change listener, as if the switch
     * itself had been tapped.
     */
    private fun triggerSwitchClick(view: View) {
        binding.switchView.performClick()
    }

    override fun isValid(): Boolean {
        return binding.switchView.isChecked
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        binding.switchView.setOnCheckedChangeListener(listener)
    }
}
