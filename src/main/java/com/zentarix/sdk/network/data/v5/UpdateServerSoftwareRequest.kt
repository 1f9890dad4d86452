package com.zentarix.sdk.network.data.v5

/**
 * Update server software request.
 * @property version target version for update
 */
data class UpdateServerSoftwareRequest(
    val version: String
)
