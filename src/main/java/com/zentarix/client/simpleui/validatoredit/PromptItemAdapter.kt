/*
 * A base ArrayAdapter for prompt items; its item layout resource is 0, and subclasses supply a
 * lookup by position that can return null.
 */
package com.zentarix.client.simpleui.validatoredit

import android.content.Context
import android.widget.ArrayAdapter

abstract class PromptItemAdapter(
    context: Context,
    list: List<ValidatorViewPromptItem>,
) :
    ArrayAdapter<ValidatorViewPromptItem>(context, 0, list) {

    abstract fun getPromptItem(position: Int): ValidatorViewPromptItem?
}
