/*
 * Styles an email input field: it sets the email input type, checks the trimmed text against
 * Android's email address pattern, and shows a success message in the success colour once the
 * address is valid. The helper text calls the same rule that helperSource exposes, so the message
 * and the validity result always agree.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.content.Context
import android.text.InputType
import android.util.Patterns
import com.zentarix.client.simpleui.validatoredit.RemoteValidator
import com.zentarix.client.simpleui.validatoredit.ValidatorHelper
import com.zentarix.client.simpleui.validatoredit.ValidatorInputView
import com.zentarix.client.simpleui.validatoredit.ValidatorRule
import com.zentarix.client.simpleui.validatoredit.ValidatorStyle
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import com.zentarix.sdk.network.networkcall.NetworkCallState
import com.extcam.cameraviewer.R

class EmailValidatorEdit(
    source: CharSequence?
) : ValidatorStyle(source) {

    private val validatorRule = object : ValidatorRule {
        override fun isValid(sequence: CharSequence?): Boolean {
            // A null sequence becomes an empty string, which the pattern does not match;
            // surrounding spaces are ignored.
            val text = sequence?.trim() ?: ""
            return Patterns.EMAIL_ADDRESS.matcher(text).matches()
        }
        override fun getMinDelay(): Long = Long.MAX_VALUE

        override fun getHelperText(item: ValidatorViewPromptItem): CharSequence? {
            return null
        }
    }

    override fun updateHintAndHelper(validator: ValidatorInputView) {
        super.updateHintAndHelper(validator)
        // Set after the base call so the email input type replaces any input type the base call
        // sets.
        validator.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    private val validatorHelper = object : ValidatorHelper {
        override fun getPlaceholder(context: Context): CharSequence? {
            // The placeholder shown in the empty field is the source passed to the constructor.
            return source
        }

        override fun getErrorText(context: Context): CharSequence {
            return context.getString(R.string.validator_enter_proper_email)
        }

        override fun getHelperText(
            context: Context,
            text: CharSequence?,
            currentItem: ValidatorViewPromptItem?,
            remoteValidatorState: NetworkCallState<Boolean>?
        ): CharSequence? {
            // Without a source there is no helper message, and an empty string is returned rather
            // than null.
            if (source == null) return ""
            val isValid = helperSource.isValid(text)
            val resId = if (isValid) R.string.validator_email_valid else R.string.validator_enter_proper_email
            val message = context.getString(resId)
            // Only the success message is coloured; the error wording stays plain.
            return if (isValid) message.highlightTextToSuccessColor(context) else message
        }
    }

    override val countdown: RemoteValidator?
        get() = remoteValidator

    override val helperSource: ValidatorRule
        get() = validatorRule

    override val hintSource: ValidatorHelper?
        get() = validatorHelper

    private var remoteValidator: RemoteValidator? = null
}
