/*
 * A read-only dropdown field for a DropdownElement. bind fills the list from the element's option
 * values, getLabel returns the currently shown text, and error text from onTextChanged goes to the
 * surrounding input layout.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.zentarix.client.simpleui.setLayoutError
import elements.DropdownElement
import com.extcam.cameraviewer.R
import ui.binding.DropdownInputBinding

class DropdownMenuElementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes), Labeled, TextChangeListener {

    private val binding: DropdownInputBinding =
        DropdownInputBinding.inflate(LayoutInflater.from(context), this)

    override fun onTextChanged(text: CharSequence?, isError: Boolean) {
        binding.inputLayout.setLayoutError(text, isError)
    }

    fun bind(e: DropdownElement) {
        val adapter = ArrayAdapter(context, R.layout.dropdown_item, e.options.values.toList().toTypedArray())
        with(binding.autoCompleteView) {
            setAdapter(adapter)
            // Keyboard, input type and key listener are all disabled so the text changes only by
            // picking an entry, not by typing.
            setShowSoftInputOnFocus(false)
            setInputType(InputType.TYPE_NULL)
            setKeyListener(null)
            // A null hint leaves whatever hint the layout already has.
            if (e.hint != null) {
                setHint(e.hint)
            }
        }
    }

    override fun getLabel(): String = binding.autoCompleteView.text.toString()
}
