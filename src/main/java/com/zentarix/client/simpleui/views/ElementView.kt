/*
 * Gives subclasses a Labeled implementation: they supply the button through getButtonView, and
 * getLabel reads its text at each call, so a changed button text changes the label too.
 */
package com.zentarix.client.simpleui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout

/**
 * Base of the simpleui views built around one button; the label is the button's text.
 */
abstract class ElementView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), Labeled {

    abstract fun getButtonView(): Button

    override fun getLabel(): String = getButtonView().text.toString()
}
