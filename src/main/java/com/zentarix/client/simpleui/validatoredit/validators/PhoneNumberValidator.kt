/*
 * Configures a phone-number input field: a rule object checks and formats values, a nested message
 * helper turns that check and the remote validation state into helper, error and placeholder text,
 * and the apply, update and reset methods install or remove a prefix input filter, a prefix text
 * watcher and a contacts adapter on the view. When a prefix is given, applyTo and
 * updateHintAndHelper set a fresh prefix filter as the view's filters and swap the previous
 * watcher for a new one, and resetValidator later removes those same instances. The remote state
 * stored by setState is exposed as countdown. Contacts are read only when READ_CONTACTS is
 * granted.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.Manifest
import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.InputType
import app.archive.PhoneNumberBrief
import app.interop.hasPermission
import com.zentarix.client.common.PhoneContactReader
import com.zentarix.client.simpleui.validatoredit.RemoteValidator
import com.zentarix.client.simpleui.validatoredit.ValidatorHelper
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.ValidatorRule
import com.zentarix.client.simpleui.validatoredit.ValidatorStyle
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import com.zentarix.client.simpleui.validatoredit.model.PhoneNumberBriefWrapper
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.extcam.cameraviewer.R

class PhoneNumberValidator(
    placeholder: CharSequence?,
    val prefix: String?,
    val aliases: Set<Char>,
) :
    ValidatorStyle(placeholder) {
    /**
     * Rule behind helperSource; the message helper calls its isValid to choose between status
     * messages and format hints.
     */
    private val formatter: ValidatorRule = object : ValidatorRule {
        override fun getMinDelay(): Long = 300L

        // Shows a picked contact's number in prepared form only when that form passes the prefix
        // check. For example, with prefix "+7" and alias '8', "8 900 123 45 67" loses the leading
        // 8 and becomes "+79001234567". Any other item, or a number that fails the check, falls
        // back to the item's own text.
        override fun getHelperText(item: ValidatorViewPromptItem): CharSequence? {
            val brief = (item as? PhoneNumberBriefWrapper)?.brief

            return brief?.number?.getPreparedPhoneNumber(prefix, aliases)
                ?.takeIf { it.isValidPhoneNumber(prefix) }
                ?: item.text
        }

        // Both checks must pass. Whitespace is stripped before the platform's global-number test.
        // The trimmed value, once prepared, must contain the prefix, and its digit count minus the
        // prefix length plus one must equal 10: "+79001234567" has 11 digits, and 11 - 2 + 1 = 10.
        // A null prefix skips the length check.
        override fun isValid(value: CharSequence?): Boolean {
            return value != null
                    && value.replace("\\s".toRegex(), "").let(PhoneNumberUtils::isGlobalPhoneNumber)
                    && value.trim().getPreparedPhoneNumber(prefix, aliases).isValidPhoneNumber(prefix)
        }
    }

    fun hasContactsPermission(ctx: Context): Boolean {
        return ctx.hasPermission(Manifest.permission.READ_CONTACTS)
    }

    /**
     * Stores the remote validator returned by countdown; passing null clears it.
     */
    fun setState(state: RemoteValidator?) {
        this.state = state
    }

    /**
     * Builds the texts shown around the field from the input value, the selected item and the
     * remote validation state.
     */
    class PhoneNumberMessages(
        private val placeholder: CharSequence?,
        private val validator: PhoneNumberValidator,
    ) : ValidatorHelper {

        override fun getHelperText(
            context: Context,
            value: CharSequence?,
            result: ValidatorViewPromptItem?,
            validationState: NetworkCallState<Boolean?>?
        ): CharSequence {
            // Only a PhoneNumberBriefWrapper carries a contact brief; any other item leaves brief
            // null, so the messages use an empty name.
            val brief = (result as? PhoneNumberBriefWrapper)?.brief

            // An empty or null value shows no helper text at all.
            return if (value.isNullOrEmpty()) {
                ""
            } else {
                val name = brief?.name ?: ""
                // Marker character handed to the highlight helpers along with each message that
                // names a selected item.
                val prefixHighlight = '|'

                (if (validator.helperSource.isValid(value)) {
                    (when (validationState) {
                        is NetworkCallState.Failed -> if (result != null) {
                            // A valid value whose remote check failed gets error-colored
                            // highlighting when an item is selected. The Prepared and Succeeded
                            // branches below use success coloring instead.
                            validator.formatFirstPrefix(
                                context.getString(R.string.failed_with_item, name),
                                context,
                                prefixHighlight,
                            )
                        } else {
                            context.getString(R.string.failed)
                        }

                        is NetworkCallState.Prepared -> if (result != null) {
                            validator.formatNextPrefix(
                                context.getString(R.string.prepared_with_item, name),
                                context, prefixHighlight
                            )
                        } else {
                            with(validator) {
                                context.getString(R.string.prepared)
                                    .highlightTextToSuccessColor(context)
                            }
                        }

                        is NetworkCallState.Succeeded -> {
                            // Only a Succeeded state with v exactly true reports success; false or
                            // null v falls through to the rejected messages.
                            if (validationState.v == true) {
                                if (result != null) {
                                    validator.formatNextPrefix(
                                        context.getString(R.string.succeeded_with_item, name),
                                        context,
                                        prefixHighlight
                                    )
                                } else {
                                    with(validator) {
                                        context.getString(R.string.succeeded)
                                            .highlightTextToSuccessColor(context)
                                    }
                                }
                            } else if (result != null) {
                                validator.formatNextPrefix(
                                    context.getString(R.string.rejected_with_item, name),
                                    context,
                                    prefixHighlight
                                )
                            } else {
                                with(validator) {
                                    context.getString(R.string.rejected).highlightTextToSuccessColor(context)
                                }
                            }
                        }

                        // With no remote state yet, the when yields null and the text falls back
                        // to the contact name, or to an empty string.
                        null -> null
                    } ?: brief?.name ?: "")
                } else {
                    // An invalid value that the platform still accepts as a global number gets the
                    // hint naming the prefix. Otherwise the hint mentions contacts only when
                    // READ_CONTACTS is granted.
                    if (PhoneNumberUtils.isGlobalPhoneNumber(value.trim().toString())) {
                        context.getString(R.string.prefix_hint, validator.prefix ?: "")
                    } else {
                        context.getString(
                            if (validator.hasContactsPermission(context)) {
                                R.string.non_global_with_contacts
                            } else {
                                R.string.non_global
                            }
                        )
                    }
                })
            }
        }

        /**
         * Error text names the prefix, or an empty string when there is none.
         */
        override fun getErrorText(context: Context): CharSequence? =
            context.getString(R.string.format_error, validator.prefix ?: "")

        /**
         * An explicit placeholder wins; otherwise the default text depends on whether contacts can
         * be read.
         */
        override fun getPlaceholder(context: Context) =
            placeholder ?: context.getString(
                if (validator.hasContactsPermission(context)) {
                    R.string.placeholder_contacts
                } else {
                    R.string.placeholder_default
                }
            )
    }

    private val messages = PhoneNumberMessages(placeholder, this)

    /**
     * Remote validator exposed through countdown; assigned only through setState.
     */
    private var state: RemoteValidator? = null

    override val countdown get() = state
    override val helperSource get() = formatter
    override val hintSource get() = messages

    /**
     * Keeps only contacts whose numbers pass the prefix check after preparation. Without
     * READ_CONTACTS, no contacts are read and the list is empty.
     */
    private fun matchingContacts(context: Context) = if (hasContactsPermission(context)) {
        PhoneContactReader.loadPhoneContacts(context).filter {
            it.number.getPreparedPhoneNumber(prefix, aliases).isValidPhoneNumber(prefix)
        }
    } else {
        emptyList<PhoneNumberBrief>()
    }

    /**
     * Unlike updateHintAndHelper, this only refreshes an adapter that is already a
     * PhoneNumberBriefAdapter. It never creates one or changes the input type.
     */
    override fun applyTo(validator: ValidatorInputView) {
        prefix?.let {
            PhonePrefixInputFilter(it, aliases).also {
                prefixFilter = it
                // Replaces every filter on the view with this one, so any filters set elsewhere
                // are dropped.
                validator.filters = arrayOf(it)
            }

            PrefixTextWatcher(it).also {
                // Removing the previous watcher first keeps repeated calls from stacking watchers
                // on the same view.
                prefixWatcher?.let { old -> validator.removeTextWatcher(old) }
                prefixWatcher = it
                validator.addTextWatcher(it)
            }
        }

        val adapterValue = validator.adapter

        if (adapterValue is PhoneNumberBriefAdapter) {
            adapterValue.setItems(matchingContacts(validator.context))
        }
    }

    /**
     * Last installed watcher and filter, kept so resetValidator can remove exactly these
     * instances.
     */
    private var prefixWatcher: PrefixTextWatcher? = null
    private var prefixFilter: PhonePrefixInputFilter? = null

    override fun resetValidator(validator: ValidatorInputView) {
        super.resetValidator(validator)

        prefixWatcher?.let { validator.removeTextWatcher(it) }

        // Removes the filter by identity, so any other filters on the view stay in place.
        prefixFilter?.let { filt ->
            val filters = validator.filters.asIterable().filter { it !== filt }

            validator.filters = filters.toTypedArray()
        }

        // With the adapter cleared, the next updateHintAndHelper builds a new
        // PhoneNumberBriefAdapter instead of reusing one.
        validator.adapter = null
    }

    override fun updateHintAndHelper(validator: ValidatorInputView) {
        super.updateHintAndHelper(validator)

        prefix?.let {
            PhonePrefixInputFilter(it, aliases).also {
                prefixFilter = it
                validator.filters = arrayOf(it)
            }

            PrefixTextWatcher(it).also {
                prefixWatcher?.let { old -> validator.removeTextWatcher(old) }
                prefixWatcher = it
                validator.addTextWatcher(it)
            }
        }

        // Sets the text input class on every update, overriding any input type set earlier.
        val inputType = InputType.TYPE_CLASS_TEXT

        validator.inputType = inputType

        val contacts = matchingContacts(validator.context)
        val adapterValue = validator.adapter

        // Reuses an existing contacts adapter by swapping its items. Any other adapter, or none,
        // is replaced by a new one built with the same prefix and aliases.
        if (adapterValue is PhoneNumberBriefAdapter) {
            adapterValue.setItems(contacts)
        } else {
            validator.adapter = PhoneNumberBriefAdapter(
                validator.context,
                contacts,
                prefix,
                aliases
            )
        }
    }

    /**
     * These private companion extensions are reachable from the nested PhoneNumberMessages. Their
     * PhoneNumberValidator receiver puts the validator's highlight helpers in scope, as the
     * with(validator) blocks do.
     */
    companion object {
        private fun PhoneNumberValidator.formatFirstPrefix(
            sequence: CharSequence,
            context: Context,
            prefixHighlight: Char,
        ) = sequence.highlightTextToErrorColor(context, prefixHighlight)

        private fun PhoneNumberValidator.formatNextPrefix(
            sequence: CharSequence,
            context: Context,
            prefixHighlight: Char,
        ) = sequence.highlightTextToSuccessColor(context, prefixHighlight)
    }
}
