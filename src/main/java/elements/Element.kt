/*
 * Declares the immutable row models a form is built from. Each row type extends Element and
 * supplies an id, which defaults to null on text blocks and spacers. Rows hold only data and
 * callbacks. A RadioElement refers to its group as an IdElement instance, while check items are
 * grouped by a shared string.
 */
package elements

import android.view.View
import com.zentarix.client.simpleui.InputType

/**
 * Model of one row of a simpleui form (SimpleUiList). ElementViewFactory builds one view per
 * element; id names the row and becomes the view tag.
 */
abstract class Element {
    abstract val id: String?
}

/**
 * Only id and title are required; the defaults give an optional plain-text field with no hint and
 * a null maxLength.
 */
data class TextInputElement(
    override val id: String?,
    val title: String,
    val isMandatory: Boolean = false,
    val inputType: InputType = InputType.TEXT,
    val hint: String? = null,
    val maxLength: Int? = null,
) : Element()

data class ButtonElement(
    override val id: String?,
    val label: String,
) : Element()

/**
 * Check items that share a non-null group uncheck each other.
 */
data class CheckElement(
    override val id: String?,
    val label: CharSequence?,
    val checked: Boolean = false,
    val group: String? = null,
    val onCheckedChange: ((CheckElement, Boolean) -> Unit)? = null,
) : Element()

data class SwitchElement(
    override val id: String?,
    val title: CharSequence?,
    val text: CharSequence? = null,
    val clickable: Boolean = false,
) : Element()

data class TextBlockElement(
    val title: CharSequence?,
    val text: CharSequence?,
    override val id: String? = null,
) : Element() {
    companion object {
        /**
         * An untitled block with no text and a null id.
         */
        fun empty() = TextBlockElement(null, null)
    }
}

/**
 * Radio group; its view gets viewId as its id, and the radios of the group are added to it.
 */
data class IdElement(
    override val id: String,
) : Element() {
    /**
     * viewId is declared in the class body, so the data class leaves it out of equals, hashCode
     * and copy. Two groups with the same id are equal, yet each instance, including a copy, gets
     * its own generated id.
     */
    val viewId: Int = View.generateViewId()
}

data class RadioElement(
    override val id: String,
    val text: CharSequence?,
    val group: IdElement,
) : Element() {
    /**
     * Like the group's viewId, this is outside equals and is generated anew for every instance and
     * every copy.
     */
    val viewId: Int = View.generateViewId()
}

/**
 * options maps each key to the text shown for it.
 */
data class DropdownElement(
    override val id: String?,
    val options: Map<String, String>,
    val hint: String? = null,
) : Element()

data class SpacerElement(
    val height: Int,
    override val id: String? = null,
) : Element()

/**
 * Phone number input: value is the placeholder, hint the number prefix, mask the prefix aliases.
 */
data class ValidatorInputElement(
    override val id: String?,
    val value: CharSequence?,
    val hint: String?,
    val mask: Set<Char>,
) : Element()

/**
 * E-mail input; value is the placeholder.
 */
data class ValidatorElement(
    override val id: String?,
    val value: CharSequence?,
) : Element()

/**
 * The two click lambdas take part in equals, so two rows built with different lambda instances are
 * unequal even when their texts match.
 */
data class RangeElement(
    override val id: String?,
    val startText: CharSequence?,
    val endText: CharSequence?,
    val onStartClick: () -> Unit,
    val onEndClick: () -> Unit,
) : Element()

data class ProgressElement(
    override val id: String?,
    val style: Int,
    val text: CharSequence?,
) : Element()
