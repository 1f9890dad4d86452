/*
 * Pairs each sign-up row the cloud described with its current value and an optional error.
 * fieldValue reads a map of these by row name and turns any value into text; for example, a value
 * of 42 gives "42".
 */
package form

import androidx.annotation.StringRes
import com.zentarix.sdk.network.data.v5.SignUpFormRow

/**
 * One row of the sign-up form: the row the cloud described, the value entered for it and the
 * validation error shown on it.
 */
data class FormField(
    val row: SignUpFormRow,
    val value: Any?,
    val error: FormFieldError?,
)

/**
 * resId is the string resource shown as the row's error.
 */
data class FormFieldError(@StringRes val resId: Int)

/**
 * The value of the named row as text; an absent row or value gives an empty string.
 */
fun Map<String, FormField>.fieldValue(name: String): String = this[name]?.value?.toString().orEmpty()
