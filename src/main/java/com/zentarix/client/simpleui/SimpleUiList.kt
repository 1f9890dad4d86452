/*
 * A vertical list that renders Element models as views and keeps each element paired with its view
 * in items, so that values and radio events can be traced back to elements. setValues rebuilds
 * everything. It pads the input with empty text blocks, builds views through ElementViewFactory,
 * nests radio buttons inside the RadioGroup view of an earlier element, and then binds check
 * elements that share a group. Radio checks reach onRadioChecked through one shared listener,
 * which looks the button up by view id in items.
 */
package com.zentarix.client.simpleui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import elements.CheckElement
import com.extcam.cameraviewer.R
import elements.Element
import elements.RadioElement
import elements.TextBlockElement

class SimpleUiList(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(
    context,
    attrs
) {
    init {
        orientation = VERTICAL
    }

    /**
     * Holds every element with its view in display order, including the padding text blocks and
     * the radio buttons nested inside group views. Only setValues replaces it.
     */
    var items: List<Pair<Element, View>> = emptyList()
        private set
    var onRadioChecked: ((RadioElement, Boolean) -> Unit)? = null

    // Shared by every radio button created for this list
    private val radioCheckedListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        onRadioCheckedChanged(button, isChecked)
    }

    private fun onRadioCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // The return exits onRadioCheckedChanged when no RadioElement view has the button's id. If
        // ids repeat, the first match in items is used.
        onRadioChecked?.let { onRadioChecked ->
            val radio = items
                .filter { it.first is RadioElement }
                .find { it.second.id == button.id } ?: return

            onRadioChecked(radio.first as RadioElement, isChecked)
        }
    }

    @Suppress("ComplexMethod")
    fun setValues(elements: List<Element>) {
        removeAllViews()

        var elements = elements
        // For example, [A, B] becomes [empty, A, B, empty]. The fold adds the leading block only
        // on its first step, while acc is still empty, and an empty input gets no padding at all.
        if (elements.isNotEmpty()) {
            // Surround the elements with an empty text block at the start and at the end
            elements = elements.fold(emptyList()) { acc, v ->
                acc
                    .toMutableList()
                    .also { list ->
                        if (acc.isEmpty()) list.add(TextBlockElement.empty())
                        list.add(v)
                    }
            }

            // The check uses equality, so an input whose last element already equals an empty text
            // block is not padded a second time.
            if ((elements.last() as? TextBlockElement) != TextBlockElement.empty()) {
                elements = elements.toMutableList().apply { add(TextBlockElement.empty()) }
            }
        }

        val builder = ElementViewFactory(context, radioCheckedListener)

        val newItems = elements.fold(emptyList<Pair<Element, View>>()) { acc, element ->
            val view = builder.create(element, this, false)

            when (element) {
                is RadioElement -> {
                    val groupId = element.group.id
                    // The group element must come earlier in the list and its view must be a
                    // RadioGroup, or setValues throws. The radio view is added to that group, not
                    // to this list.
                    val groupView = acc.findElementById(groupId)
                        ?.second as? RadioGroup
                        ?: error("Radio group not found: $groupId")

                    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        .apply {
                            val startEndMarginsSize =
                                context.resources.getDimensionPixelSize(R.dimen.radio_start_end_margin)

                            val topBottomMarginSize =
                                context.resources.getDimensionPixelSize(R.dimen.radio_top_bottom_margin)

                            setMarginStart(startEndMarginsSize)
                            setMarginEnd(startEndMarginsSize)
                            topMargin = topBottomMarginSize
                            bottomMargin = topBottomMarginSize
                        }

                    view.layoutParams = layoutParams

                    groupView.addView(view)
                }
                else -> {
                    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    view.layoutParams = layoutParams
                    // The factory has already attached the validator views, and addView throws for
                    // a child that still has a parent, so the view is detached first.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                    }

                    addView(view, layoutParams)
                }
            }

            // Radio buttons are recorded here as well, so items also covers views nested inside
            // groups.
            acc + (element to view)
        }

        // Collects the check elements that name a group and binds the views of each group
        // together. The !! cannot fail, because elements with a null group were left out above.
        newItems
            .fold(emptyList<Pair<CheckElement, View>>()) { acc, v ->
                val element = v.first
                val view = v.second

                when {
                    element !is CheckElement || element.group == null -> acc
                    else -> acc + (element to view)
                }
            }
            .groupBy { it.first.group!! }
            .forEach { (_, v) -> bindCheckGroup(v) }

        items = newItems

        invalidate()
        requestLayout()
    }

    /**
     * Maps each element that has an id to its value as text, skipping elements with a null id. If
     * two elements share an id, the later one wins in toMap.
     */
    fun getAllValuesAsText(): Map<String, String?> {
        val data = items

        return data
            .mapNotNull { it.first.id }
            .map { id -> id to data.getElementValue(id) }
            .toMap()
    }
}
