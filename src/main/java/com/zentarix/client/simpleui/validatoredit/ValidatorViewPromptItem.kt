package com.zentarix.client.simpleui.validatoredit

import android.os.Parcelable

/**
 * Item containing a suggestion text
 */
interface ValidatorViewPromptItem : Parcelable {

    /**
     * Suggestion
     */
    val text: String
}
