package com.zentarix.sdk.network.data.v5

import json.JsonName

/**
 * skip, limit and projection may be null, but includeAll must always be given.
 */
public data class FindServersRequest(
    @JsonName("user")
    val user: String?,
    @JsonName("skip")
    val skip: Int?,
    @JsonName("limit")
    val limit: Int?,
    @JsonName("include_all")
    val includeAll: Boolean,
    @JsonName("projection")
    val projection: Map<String, Any>?
)
