package com.zentarix.client.simpleui.validatoredit

import android.content.Context
import app.livedata.colorTextAfter
import com.extcam.cameraviewer.R

/**
 * Regulates the hint and helper text of a [ValidatorInputView]
 */
abstract class ValidatorStyle(text: CharSequence?) {

    abstract val hintSource: ValidatorHelper?

    abstract val helperSource: ValidatorRule

    /**
     * Cancelled when the validator is reset
     */
    abstract val countdown: RemoteValidator?

    protected fun CharSequence?.highlightTextToErrorColor(
        ctx: Context,
        firstMatch: Char?,
    ) = this.colorTextAfter(ctx, R.color.error, char = firstMatch)

    /**
     * Unlike the error variant, the match character is optional here.
     */
    protected fun CharSequence?.highlightTextToSuccessColor(
        ctx: Context,
        firstMatch: Char? = null,
    ) = this.colorTextAfter(ctx, R.color.success100, char = firstMatch)

    /**
     * Resets the validator, then applies hint and helper text
     */
    open fun applyTo(validator: ValidatorInputView) {
        // Resetting first ensures the previous hint, helper and running countdown never outlive a
        // new apply.
        resetValidator(validator)
        updateHintAndHelper(validator)
    }

    open fun resetValidator(validator: ValidatorInputView) {
        validator.hint = null
        validator.helperText = null
        // A null countdown makes this a no-op.
        countdown?.cancel()
    }

    open fun updateHintAndHelper(validator: ValidatorInputView) {
        // A null hintSource clears both the hint and the helper text.
        val helper = hintSource?.getPlaceholder(validator.context)
        validator.hint = helper

        // helper text depends on the current input
        val newHelper = hintSource?.getHelperText(validator.context, validator.text, null, null)
        validator.helperText = newHelper
    }


}
