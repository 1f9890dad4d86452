package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

/**
 * Describes options for form element
 */
data class SignUpFormRow(

    /**
     * Name of argument
     */
    @SerializedName("argument_name")
    val argumentName: String,

    /**
     * Unique system name of element
     */
    val name: String,

    /**
     * Type of element
     */
    val type: String,

    /**
     * Maximum length in characters
     */
    @SerializedName("maxlength")
    val maxLength: Int?,

    /**
     * Indicates whether the field is required
     */
    val required: Boolean?,

    /**
     * Indicates list of all localizations keys of name
     */
    @SerializedName("l_name")
    val localizedName: Map<String, String>?,

    /**
     * List of elements options
     */
    val options: List<SignUpFormOptionsValue>?,

    /**
     * Indicates list of all localizations keys of placeholder
     */
    @SerializedName("l_placeholder")
    val localizedPlaceholder: Map<String, String>?
) {

    /**
     * Check for [required], treating null as false.
     */
    val safeRequired: Boolean
        get() {
            // A missing flag counts as not required, so callers can test a plain Boolean without
            // handling null.
            return required ?: false
        }
}
