/*
 * Wraps a thrown Throwable as a NetworkError; its code name is the exception's simple class name,
 * e.g. SocketTimeoutException.
 */
package com.zentarix.sdk.network.data.error

/**
 * A failure with no answer from the server (no network, timeout, parse error); httpCode is 0.
 */
class ExceptionError @JvmOverloads constructor(
    override val cause: Throwable,
    message: String = cause.message ?: cause.toString()
) : NetworkError() {
    override val httpCode: Int = 0
    override val codeName: String = cause::class.java.simpleName
    override val originMessage: String = message
}
