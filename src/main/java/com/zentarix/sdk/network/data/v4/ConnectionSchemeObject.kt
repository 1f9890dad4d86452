/*
 * JSON wrapper around one scheme id, later parsed by ConnectionScheme.fromString.
 */
package com.zentarix.sdk.network.data.v4

data class ConnectionSchemeObject(
    val id: String
)
