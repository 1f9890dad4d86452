/*
 * Inflates TextButtonElementBinding into this ElementView and supplies the binding's
 * textButtonView as the button through getButtonView. The binding is created in init and kept for
 * that lookup.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import databinding.TextButtonElementBinding

class TextButtonElementView
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : ElementView(context, attrs, defStyle, defStyleRes) {
    private val binding: TextButtonElementBinding

    override fun getButtonView(): Button {
        return binding.textButtonView
    }

    init {
        binding = TextButtonElementBinding.inflate(LayoutInflater.from(context), this)
    }

}
