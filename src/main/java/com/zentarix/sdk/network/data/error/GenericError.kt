package com.zentarix.sdk.network.data.error

/**
 * An error answered by the server; the typed errors extend it so callers can tell cases apart by
 * type.
 */
open class GenericError(
    override val httpCode: Int,
    override val codeName: String,
    override val originMessage: String
) : NetworkError()
