/*
 * Gson request body with three optional fields, user, limit and skip, each mapped to the same JSON
 * key.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

data class GetCameraLayoutsRequest(
    @SerializedName("user") val user: String?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("skip") val skip: Int?
)
