/*
 * Chooses the user-facing text for a network error. Password vulnerability errors get their
 * specific message from NetworkErrorMessage.getMessage, and every other error gets the default
 * message. Both lookups use the held Context.
 */
package com.zentarix.client.utility

import android.content.Context
import com.zentarix.client.model.NetworkErrorMessage
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError

class NetworkErrorTextResolver(private val context: Context) {
    fun getErrorMessage(e: NetworkError): String {
        return if (e is PasswordVulnerabilityError) {
            NetworkErrorMessage.getMessage(e, context = context)
        } else {
            NetworkErrorMessage.getDefaultMessage(e, context)
        }
    }
}
