/*
 * Reads and writes form view state through (Element, View) pairs. Each function casts the view to
 * the interface that the element's type implies, so a mismatched view throws ClassCastException.
 * Values are read by finding a pair with findElementById; getElementValue then hands off to
 * getElementText or isChecked. A dropdown's displayed label is turned back into its option key.
 * Element types a getter does not handle fail through error(), and the setters that return the
 * pair can be chained.
 */
package com.zentarix.client.simpleui

import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import app.livedata.ViewColorizer
import com.extcam.cameraviewer.R
import com.google.android.material.textfield.TextInputLayout
import com.zentarix.client.simpleui.views.ButtonElementView
import com.zentarix.client.simpleui.views.CheckElementView
import com.zentarix.client.simpleui.views.Labeled
import com.zentarix.client.simpleui.views.SwitchElementView
import com.zentarix.client.simpleui.views.TextChangeListener
import com.zentarix.client.simpleui.views.TextInputView
import com.zentarix.client.simpleui.views.ValidityChecker
import elements.ButtonElement
import elements.CheckElement
import elements.DropdownElement
import elements.Element
import elements.IdElement
import elements.SwitchElement
import elements.TextBlockElement
import elements.TextInputElement
import elements.ValidatorElement
import elements.ValidatorInputElement

/**
 * Only the four input-like element types get the text forwarded; any other element is left
 * untouched, and the same pair is returned.
 */
fun Pair<Element, View>.setElementError(
    text: CharSequence?,
    isEnabled: Boolean = false,
): Pair<Element, View> {
    val (element, v) = this
    when (element) {
        is TextInputElement,
        is DropdownElement,
        is ValidatorElement,
        is ValidatorInputElement,
        -> (v as TextChangeListener).onTextChanged(text, isEnabled)
    }
    return this
}

fun TextInputLayout.setLayoutError(text: CharSequence?, isEnabled: Boolean = false) {
    // isErrorEnabled is written only when it changes, but the error text is set every time,
    // including to null.
    if (isErrorEnabled != isEnabled) {
        isErrorEnabled = isEnabled
    }
    error = text
}

fun Pair<TextInputElement, View>.addTextChangedListener(listener: TextWatcher) =
    (second as TextInputView).addTextWatcher(listener)

/**
 * If ids repeat, the first pair wins; an unknown id gives null.
 */
fun Iterable<Pair<Element, View>>.findElementById(id: String) =
    firstOrNull { it.first.id == id }

/**
 * Finds the first option whose value's toString equals the view's label; for example, options {"a"
 * to "Red"} with the label "Red" give "a". If no option matches, the result is null.
 */
fun Pair<DropdownElement, View>.findSelectedKey(): String? {
    val (element, view) = this
    val label = (view as Labeled).label
    return element.options.entries.firstOrNull { it.value.toString() == label }?.key
}

/**
 * Gives null for an unknown id. A switch or check gives "true" or "false", and validator element
 * types throw here.
 */
fun Iterable<Pair<Element, View>>.getElementValue(
    id: String,
): String? {
    return findElementById(id)?.let {
        val (element, _) = it
        when (element) {
            is DropdownElement,
            is TextInputElement,
            is ButtonElement,
            is TextBlockElement,
            -> it.getElementText()
            is SwitchElement,
            is CheckElement,
            -> it.isChecked().toString()
            else -> error("SimpleUi. Unexpected element: $element.")
        }
    }
}

fun Pair<ButtonElement, View>.setButtonEnabled(value: Boolean) =
    (second as ButtonElementView).setEnabled(value)

fun Pair<SwitchElement, View>.setSwitchCheckListener(
    listener: CompoundButton.OnCheckedChangeListener,
) =
    (second as SwitchElementView).setOnCheckedChangeListener(listener)

fun Pair<ButtonElement, View>.setButtonClickListener(
    listener: View.OnClickListener,
) =
    (second as ButtonElementView).setOnClickListener(listener)

// Checking one item unchecks all the others
fun bindCheckGroup(items: List<Pair<CheckElement, View>>) {
    items.forEach {
        (it.second as CheckElementView)
            .setOnCheckedChangeListener { isChecked ->
                if (isChecked) {
                    // Views are compared by equality to skip the item just checked. The loop runs
                    // only on a true state, so unchecking the others never starts another pass.
                    items.forEach { item ->
                        if (item.second != it.second) {
                            (item.second as CheckElementView).checked = false
                        }
                    }
                }
            }
    }
}

fun Pair<Element, View>.applyDefaultColors(): Pair<Element, View> {
    val ctx = second.context
    // The primary color is passed as the start color and the error color as the end color.
    val errorStartColor = ContextCompat.getColor(ctx, R.color.primary)
    val errorEndColor = ContextCompat.getColor(ctx, R.color.error)
    ViewColorizer.applyErrorColors(second, errorStartColor, errorEndColor)
    return this
}

fun Pair<Element, View>.isChecked(): Boolean {
    val (element, view) = this
    return when (element) {
        is SwitchElement, is CheckElement -> (view as ValidityChecker).isValid()
        else -> error("SimpleUi. Unexpected element: $element.")
    }
}

fun Pair<Element, View>.getElementText(): String? {
    val (element, view) = this
    return when (element) {
        is TextBlockElement, is TextInputElement, is ButtonElement ->
            (view as Labeled).label
        is DropdownElement ->
            Pair(element, view).findSelectedKey()
        else -> error("SimpleUi. Unexpected element: $element.")
    }
}
