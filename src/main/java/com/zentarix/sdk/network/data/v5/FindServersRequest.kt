/*
 * Carries a user, skip and limit counts, an include_all flag and an optional projection map as a
 * Gson-serialized request body.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

public data class FindServersRequest(
    @SerializedName("user")
    val user: String?,
    @SerializedName("skip")
    val skip: Int?,
    @SerializedName("limit")
    val limit: Int?,
    @SerializedName("include_all")
    val includeAll: Boolean,
    @SerializedName("projection")
    val projection: Map<String, Any?>?
)
