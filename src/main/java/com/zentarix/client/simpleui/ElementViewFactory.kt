/*
 * Builds an Android view for each Element model. buildView picks a view class or an inflated
 * layout by the element's runtime type, fills it from the element's fields, and puts element.id
 * into the view's tag. Every radio button gets the one checked-change listener passed to the
 * constructor, and takes its view id from the element so that a check event can be traced back to
 * its element. The two validator types are added to root straight away. Other views are attached
 * only through the inflater's attachToRoot flag, and only for the radio and id layouts.
 */
package com.zentarix.client.simpleui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.annotation.LayoutRes
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.validators.EmailValidatorEdit
import com.zentarix.client.simpleui.validatoredit.validators.PhoneNumberValidator
import com.zentarix.client.simpleui.views.ButtonElementView
import com.zentarix.client.simpleui.views.CheckElementView
import com.zentarix.client.simpleui.views.DropdownMenuElementView
import com.zentarix.client.simpleui.views.ProgressView
import com.zentarix.client.simpleui.views.RangeLabelView
import com.zentarix.client.simpleui.views.SwitchElementView
import com.zentarix.client.simpleui.views.TextBlockView
import com.zentarix.client.simpleui.views.TextInputView
import elements.ButtonElement
import elements.CheckElement
import elements.DropdownElement
import elements.Element
import elements.IdElement
import com.extcam.cameraviewer.R
import elements.ProgressElement
import elements.RadioElement
import elements.RangeElement
import elements.SpacerElement
import elements.SwitchElement
import elements.TextBlockElement
import elements.TextInputElement
import elements.ValidatorElement
import elements.ValidatorInputElement

class ElementViewFactory(
    private val context: Context,
    private val radioOnClickListener: CompoundButton.OnCheckedChangeListener
) {
    companion object {
        /**
         * Inflates resource and runs onViewInflated with the inflated result as its receiver.
         * Because the function is inline, the lambda costs no allocation per call.
         */
        private inline fun inflateView(
            inflater: LayoutInflater,
            root: ViewGroup?,
            attachToRoot: Boolean,
            @LayoutRes
            resource: Int,
            onViewInflated: View.() -> Unit
        ): View = inflater.inflate(resource, root, attachToRoot).apply(onViewInflated)
    }

    private fun buildView(element: Element, root: ViewGroup?, attachToRoot: Boolean): View {
        val inflater = LayoutInflater.from(context)

        // The first matching branch wins, so an element that is an instance of more than one
        // listed type takes the earlier branch. An unlisted type makes error throw
        // IllegalStateException.
        return when (element) {
            is TextInputElement -> TextInputView(context, null).apply { bind(element) }
            is CheckElement -> CheckElementView(context).apply { bind(element) }
            is SpacerElement -> View(context).apply { minimumHeight = element.height }
            is SwitchElement -> {
                SwitchElementView(context, null).apply {
                    bind(element)
                }
            }
            is ButtonElement -> {
                ButtonElementView(context).apply {
                    bind(element)
                }
            }
            is TextBlockElement -> {
                TextBlockView(context, 0).apply {
                    title = element.title
                    subTitle = element.text
                }
            }
            is DropdownElement -> {
                DropdownMenuElementView(context).apply { bind(element) }
            }

            is RadioElement ->
                inflateView(inflater, root, attachToRoot, R.layout.radio_element) {
                    (this as? RadioButton)?.apply {
                        // These fields are set only if the radio_element layout's root is a
                        // RadioButton; otherwise the view comes back unconfigured. Setting
                        // element.viewId as the view id is what lets SimpleUiList match a
                        // checked-change event back to its RadioElement.
                        text = element.text
                        id = element.viewId
                        setOnCheckedChangeListener(radioOnClickListener)
                    }
                }

            is IdElement -> {
                inflateView(inflater, root, attachToRoot, R.layout.id_element) { id = element.viewId }
            }

            is ValidatorInputElement -> {
                // Value, hint and mask go to the phone-number validator. The view is added to root
                // immediately whenever root is non-null, whatever attachToRoot says, so
                // SimpleUiList detaches it again before adding it itself.
                ValidatorInputView(
                    context,
                    null,
                    PhoneNumberValidator(
                        element.value,
                        element.hint,
                        element.mask
                    )
                ).also { root?.addView(it) }
            }

            is ValidatorElement -> {
                // This works like the branch above, but the email validator takes only the value,
                // and the view is likewise added to root at once.
                ValidatorInputView(
                    context,
                    null,
                    EmailValidatorEdit(
                        element.value,
                    )
                ).also { root?.addView(it) }
            }

            is RangeElement -> {
                RangeLabelView(context).apply {
                    startText = element.startText
                    endText = element.endText
                    setClickListeners(element.onStartClick, element.onEndClick)
                }
            }

            is ProgressElement -> {
                ProgressView(context).apply {
                    style = element.style
                    setText(element.text)
                }
            }

            else -> error("SimpleUi. Unexpected element: $element.")
        }.also { it.tag = element.id }
    }

    /**
     * This throws for any element type that buildView does not handle.
     */
    fun create(e: Element, root: ViewGroup?, attachToRoot: Boolean): View = buildView(e, root, attachToRoot)
}
