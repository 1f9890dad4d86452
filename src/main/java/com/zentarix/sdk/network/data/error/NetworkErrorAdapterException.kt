/*
 * Base for exceptions that carry an error out of response parsing; each subclass converts itself
 * into a NetworkError.
 */
package com.zentarix.sdk.network.data.error

/**
 * Thrown while a response is parsed, when the body stands for an error; NetworkCall reports it as
 * the NetworkError it gives. Unchecked, so gson's readers pass it through unwrapped.
 */
abstract class NetworkErrorAdapterException(message: String? = null) : RuntimeException(message) {
    abstract fun toNetworkError(): NetworkError
}
