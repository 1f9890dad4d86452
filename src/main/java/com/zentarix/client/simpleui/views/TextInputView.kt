/*
 * Shows a labeled text field filled from a TextInputElement and shows validation results on its
 * layout. bind sets the label, length limit, input type and hint. Callers then attach TextWatchers
 * with addTextWatcher and call onTextChanged with the text and a validity flag, which
 * setLayoutError applies to the input layout.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.zentarix.client.simpleui.InputType
import com.zentarix.client.simpleui.setLayoutError
import ui.binding.TextInputBinding
import elements.TextInputElement

class TextInputView : ConstraintLayout, Labeled,
    TextChangeListener {
    private val binding: TextInputBinding

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        binding = TextInputBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bind(element: TextInputElement) {
        binding.labelView.text = element.title
        // A null maxLength keeps the current filters. Otherwise the whole filter array is replaced
        // by one LengthFilter, so with 20 any text past the twentieth character is dropped.
        val filterArray =
            element.maxLength?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) }
        filterArray?.let { binding.editText.filters = it }
        // Only EMAIL and PASSWORD change the input type; any other value keeps whatever type the
        // field already had.
        if (element.inputType == InputType.EMAIL)
            binding.editText.inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        if (element.inputType == InputType.PASSWORD) {
            binding.editText.inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            binding.inputLayout.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
        binding.editText.hint = element.hint

    }

    fun addTextWatcher(listener: TextWatcher) {
        binding.editText.addTextChangedListener(listener)
    }

    override fun onTextChanged(charSequence: CharSequence?, isValid: Boolean) {
        binding.inputLayout.setLayoutError(charSequence, isValid)

    }

    /**
     * Returns the typed text, not the label shown above the field.
     */
    override fun getLabel(): String = binding.editText.text.toString()

}
