/*
 * Request body for one page of cameras: skip some entries, return at most limit, shaped by
 * projection.
 */
package com.zentarix.sdk.network.data.v5

import com.google.gson.annotations.SerializedName

internal data class CameraListRequest(
    @SerializedName("skip") val skip: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("projection") val projection: Map<String, Any?>
)
