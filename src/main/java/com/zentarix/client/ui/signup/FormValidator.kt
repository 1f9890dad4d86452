/*
 * Validates sign-up form fields in place. Each entry in the ordered map is replaced with a copy
 * whose error comes from the first check that fails, or whose error is cleared when no check
 * fails.
 */
package com.zentarix.client.ui.signup

import android.util.Patterns
import form.FormField
import form.FormFieldError
import com.extcam.cameraviewer.R

class FormValidator {

    fun validateForm(input: LinkedHashMap<String, FormField>) {
        input.forEach { (key, formField) ->
            val formRow = formField.row
            val value = formField.value?.toString()

            // Проверка обязательных полей и формата email
            val requiredValidation: Int? = when {
                formRow.safeRequired && (value == null || value.isBlank()) -> R.string.registerFormEmptyFieldError
                formRow.type == "email" && !isValidEmail(value) -> R.string.errMsgInvalidEmail
                else -> null // Нет ошибки
            }

            val formFieldError = requiredValidation?.let {
                FormFieldError(it)
            }
            // Записываем найденную ошибку в поле или сбрасываем её.
            input[key] = formField.copy(error = formFieldError)
        }
    }

    /**
     * A null address counts as invalid; any other string must match the platform email pattern in
     * full.
     */
    private fun isValidEmail(email: String?): Boolean {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
