/*
 * Turns NetworkError values into user-facing strings through PlaceholderStrings, choosing a string
 * resource by error type and HTTP code.
 */
package com.zentarix.client.model

import android.content.Context
import androidx.annotation.StringRes
import com.extcam.cameraviewer.R
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.sdk.network.data.error.AccessDeniedError
import com.zentarix.sdk.network.data.error.AuthError
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError

object NetworkErrorMessage {


    @JvmStatic
    fun getMessage(error: NetworkError?, @StringRes defaultMessage: Int = R.string.errMsgUnknownError, context: Context): String {
        // Order matters: a PasswordVulnerabilityError is matched first, then ExceptionError or
        // httpCode 0 as no connection, then AuthError; anything else, including null, formats
        // defaultMessage with the HTTP code, or -1 when error is null.
        return when {
            error is PasswordVulnerabilityError -> PlaceholderStrings.getFormattedString(context, R.string.errPasswordIsWeakBody)
            error is ExceptionError || error?.httpCode == 0 -> PlaceholderStrings.getFormattedString(context, R.string.errNoInternetDefault)
            error is AuthError -> PlaceholderStrings.getFormattedString(context, R.string.errMsgRelogin)
            else -> PlaceholderStrings.getFormattedString(
                context,
                defaultMessage,
                error?.httpCode ?: -1
            )
        }
    }

    @JvmStatic
    fun getMessage(e: NetworkError?, context: Context): String = getMessage(e, R.string.errMsgUnknownError, context)

    @JvmStatic
    fun getDefaultMessage(error: NetworkError?, context: Context): String {
        return when {
            error is ExceptionError || error?.httpCode == 0 ->
                PlaceholderStrings.getFormattedString(context, R.string.errNoInternetDefault)

            error is AuthError -> PlaceholderStrings.getFormattedString(context, R.string.errMsgRelogin)
            else -> PlaceholderStrings.getFormattedString(context, R.string.errMsgUnknownError, error?.httpCode ?: -1)
        }
    }

    @JvmStatic
    fun getMessageForCalendar(error: NetworkError, context: Context): String {
        @StringRes
        val stringId = when (error) {
            is AccessDeniedError -> R.string.msgArchive403

            is NotFoundError -> R.string.msgArchive404

            else -> R.string.msgArchiveOther
        }
        return PlaceholderStrings.getFormattedString(context, stringId)

    }
}
