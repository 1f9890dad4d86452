/*
 * Holds three identifying strings for the client; NetworkServicesHolder passes it to Auth5Service.
 */
package com.zentarix.sdk.network.service

data class ClientInfo(
    val id: String,
    val name: String,
    val type: String
)
