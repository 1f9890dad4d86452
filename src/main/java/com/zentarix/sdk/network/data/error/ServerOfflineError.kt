/*
 * Server-offline error that forwards HTTP code, code name and message to GenericError unchanged.
 */
package com.zentarix.sdk.network.data.error

class ServerOfflineError(
    httpCode: Int,
    codeName: String,
    originMessage: String
) : GenericError(httpCode, codeName, originMessage)
