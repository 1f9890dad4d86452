/*
 * Four HTTP logging verbosity levels, ordered from NONE to BODY.
 */
package com.zentarix.sdk.network.service

enum class HttpLogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
