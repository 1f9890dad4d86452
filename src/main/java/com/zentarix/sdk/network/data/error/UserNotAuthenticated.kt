/*
 * Throwable that takes no arguments and always carries the fixed MESSAGE text below.
 */
package com.zentarix.sdk.network.data.error

class UserNotAuthenticated : Throwable(MESSAGE) {

    companion object {
        const val MESSAGE = "User is not authenticated - access token is null or empty"
    }
}
